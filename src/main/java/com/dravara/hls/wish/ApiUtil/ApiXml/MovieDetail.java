/*
 * Models a program's detail XML. Most values sit under a program child of the root, and orders are
 * item elements under program/orderList. Besides plain getters, it derives flags (isR18, isSVOD)
 * and picks an image URL by Cast session state. Setters let callers fill or change an instance
 * without XML. getOrderList lazily creates an empty list, so it never returns null.
 */
package com.dravara.hls.wish.ApiUtil.ApiXml;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "program", strict = false)
public class MovieDetail {

        @Element(required = false)
        @Path("program")
        private String programId;

        @Element(required = false)
        @Path("program")
        private String programGuid;

        @Element(required = false)
        @Path("program")
        private String title;

        @Element(required = false)
        @Path("program")
        private String categoryId;

        @Element(required = false)
        @Path("program")
        private String actor;

        @Element(required = false)
        @Path("program")
        private String director;

        @Element(required = false)
        @Path("program")
        private String duration;

        /**
         * Mapped from the class element, because class is a reserved word in Java.
         */
        @Element(name = "class", required = false)
        @Path("program")
        private String className;

        @Element(required = false)
        @Path("program")
        private String year;

        @Element(required = false)
        @Path("program")
        private String locale;

        @Element(required = false)
        @Path("program")
        private String imageURL;

        @Element(required = false)
        @Path("program")
        private String highImageURL;

        @Element(required = false)
        @Path("program")
        private String gCastImageURL;

        @Element(required = false)
        @Path("program")
        private String gCastHighImageURL;

        @Element(required = false)
        @Path("program")
        private String isPaid;

        @Element(required = false)
        @Path("program")
        private String description;


        @Element(required = false)
        @Path("program")
        private String startPosition;

        @Element(required = false)
        @Path("program")
        private String endPosition;

        @Element(required = false)
        @Path("program")
        private String endDate;

        public String getStartPosition() {
            return startPosition;
        }

        public String getEndPosition() {
            return endPosition;
        }

        public String getVodType() {
            return vodType;
        }

        public String getSvodPaidStatus() {
            return svodPaidStatus;
        }

        public String getSvodBuyButtonDescription() {
            return svodBuyButtonDescription;
        }

        @Element(required = false)
        @Path("program")
        private String vodType;

        @Element(required = false)
        @Path("program")
        private String svodPaidStatus;

        @Element(required = false)
        @Path("program")
        private String svodBuyButtonDescription;

        @Element(required = false)
        @Path("program")
        private String warning;

        /**
         * Orders are item elements directly inside program/orderList. The field stays null when
         * there are none, until getOrderList fills it.
         */
        @ElementList(inline = true, required = false)
        @Path("program/orderList")
        private List<Order> order;

        public String getProgramId() {
            return programId;
        }

        public String getProgramGuid() {
            return programGuid;
        }

        public String getTitle() {
            return title;
        }

        public String getActor() {
            return actor;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getClassName() {
            return className;
        }

        public boolean isR18() {
            // True only for a non-empty class value equal to III ignoring case, so "iii" gives
            // true and "IIB" gives false. The CommonUtils.isNullOrEmpty check comes first, so
            // toUpperCase never runs on null.
            return !CommonUtils.isNullOrEmpty(className) && className.toUpperCase().equals("III");
        }

        public String getDescription() {
            return description;
        }

        public String getDirector() {
            return director;
        }

        public String getDuration() {
            return duration;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getHighImageURL() {
            return highImageURL;
        }

        public String getgCastImageURL() {
            return gCastImageURL;
        }

        public String getgCastHighImageURL() {
            return gCastHighImageURL;
        }

        public String getIsPaid() {
            return isPaid;
        }

        public String getLocale() {
            return locale;
        }

        public String getYear() {
            return year;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getWarning() {
            return warning;
        }

        /**
         * Chooses between imageURL and gCastImageURL, based on the current Cast session from the
         * shared CastContext for this context.
         */
        public String checkToGetgCastImageURL(Context context) {
            CastSession mCastSession = CastContext.getSharedInstance(context).getSessionManager()
                    .getCurrentCastSession();
            // With no active Cast session, the local image URL is used.
            if (mCastSession == null) {
                return imageURL;
            } else {
                RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                // A session with no remote client, or with no media status yet, still falls back
                // to imageURL. Only a session that reports media status gets gCastImageURL.
                if (remoteMediaClient == null || remoteMediaClient.getMediaStatus() == null) {
                    return imageURL;
                } else {
                    return gCastImageURL;
                }
            }
        }

        /**
         * True only for the exact, case-sensitive values PAID or UNPAID. Null or any other value,
         * such as "paid", gives false.
         */
        public boolean isSVOD() {
            boolean result = (svodPaidStatus != null) && (svodPaidStatus.equals("PAID")
                    || svodPaidStatus.equals("UNPAID"));
            return result;
        }

        /**
         * Replaces a null list with an empty ArrayList and stores it, so later calls return the
         * same list instance and callers can add to it.
         */
        public List<Order> getOrderList() {
            if (order == null)
                order = new ArrayList<>();
            return order;
        }

        /**
         * This and the following setters store values unchanged, for building or patching a detail
         * outside XML parsing.
         */
        public void setVodType(String vodType) {
            this.vodType = vodType;
        }

        public void setSvodPaidStatus(String svodPaidStatus) {
            this.svodPaidStatus = svodPaidStatus;
        }

        public void setSvodBuyButtonDescription(String svodBuyButtonDescription) {
            this.svodBuyButtonDescription = svodBuyButtonDescription;
        }

        public void setIsPaid(String isPaid) {
            this.isPaid = isPaid;
        }

        public void setProgramId(String programId) {

            this.programId = programId;
        }

        public void setProgramGuid(String programGuid) {

            this.programGuid = programGuid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public void setDirector(String director) {
            this.director = director;
        }

        public void setDuration(String duration) {

            this.duration = duration;
        }

        public void setClassName(String className) {

            this.className = className;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setImageURL(String imageURL) {
            this.imageURL = imageURL;
        }

        public void setHighImageURL(String highImageURL) {
            this.highImageURL = highImageURL;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        /**
         * Replaces the order list outright; passing null makes the next getOrderList call create a
         * fresh empty list.
         */
        public void setOrder(List<Order> order) {
            this.order = order;
        }

        /**
         * One order entry within orderList. Its programGuid and programId are read from the
         * order's own elements and are separate from the outer fields of the same names.
         */
        @Root(name = "item", strict = false)
        public static class Order {
            /**
             * Primitive boolean, so an absent isPaid element leaves it false.
             */
            @Element(required = false)
            private boolean isPaid;

            @Element(required = false)
            private String orderURL;

            @Element(required = false)
            private String displayType;

            public boolean isPaid() {
                return isPaid;
            }

            public String getDisplayType() {
                return displayType;
            }

            public boolean isXSpatial() {
                return isXSpatial;
            }

            public String getProgramGuid() {
                return programGuid;
            }

            public String getProgramId() {
                return programId;
            }

            public String getPrice() {
                return price;
            }

            public String getOrderURL() {
                return orderURL;
            }

            /**
             * Also primitive, so an absent isXSpatial element leaves it false.
             */
            @Element(required = false)
            private boolean isXSpatial;

            @Element(required = false)
            private String programGuid;

            @Element(required = false)
            private String programId;

            @Element(required = false)
            private String price;
        }
}
