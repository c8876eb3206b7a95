// Stand-in for ConvenientBanner 2.0.x OnItemClickListener: position is the index in the page list.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
