/*
 * Defines a fixed set of content types, each pairing a lowercase key with an English and a Chinese
 * drawable id. getResId chooses between the two ids from the current AjaxApi language, and sameAs
 * compares a raw string with the key.
 */
package com.dravara.hls.wish.ApiUtil;

import com.dravara.hls.wish.R;
import com.util.CommonUtils;

public final class VodType {

    public static final VodType FREE_TO_WATCH = new VodType("free to watch", R.drawable.free_to_watch_en, R.drawable.free_to_watch_zh);
    public static final VodType CREDIT = new VodType("credit", R.drawable.credit_en, R.drawable.credit_zh);
    public static final VodType PAY_PER_RENT = new VodType("pay per rent", R.drawable.pay_per_rent_en, R.drawable.pay_per_rent_zh);
    public static final VodType HMV_FUN = new VodType("hmv fun", R.drawable.hmv_fun_en, R.drawable.hmv_fun_zh);
    public static final VodType MOVIE_VOUCHER = new VodType("movie voucher", R.drawable.movie_voucher_en, R.drawable.movie_voucher_zh);
    public static final VodType VIP = new VodType("vip", R.drawable.vip_uw_en, R.drawable.vip_uw_zh);
    /**
     * VIP and VIP_UNLIMITED_WATCH share the same two drawables, so both show the same image.
     */
    public static final VodType VIP_UNLIMITED_WATCH = new VodType("vip unlimited watch", R.drawable.vip_uw_en, R.drawable.vip_uw_zh);

    private final String type;
    private final Integer enRes;
    private final Integer zhRes;

    public String getType() {
        return type;
    }

    public Integer getResId() {
        // Only the exact value "en" picks the English drawable; any other language, including
        // "EN", yields the Chinese one.
        if(AjaxApi.getInstance().getLanguage().equals("en"))
        return enRes;
        else
            return zhRes;
    }

    private VodType(String type, Integer enRes, Integer zhRes) {
        this.type = type;
        this.enRes = enRes;
        this.zhRes = zhRes;
    }

    public boolean sameAs(String type) {
        // Null or empty input gives false before toLowerCase runs; otherwise the argument is
        // lowercased, so "Pay Per Rent" matches PAY_PER_RENT.
        return CommonUtils.isNullOrEmpty(type) == false && this.type.equals(type.toLowerCase());
    }

}
