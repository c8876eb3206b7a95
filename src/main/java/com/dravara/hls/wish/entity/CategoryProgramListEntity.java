/*
 * Pairs one CategoryItemEntity with a list of ProgramItemEntity objects so both can be passed
 * around as a single object.
 */
package com.dravara.hls.wish.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CategoryProgramListEntity implements Serializable {
    private CategoryItemEntity categoryItemEntity;
    private List<ProgramItemEntity> programItemEntityList;
}
