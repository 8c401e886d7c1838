/*
 * Carries the result of a login: a DataJsonBean with user, token, unit, zone and threshold values,
 * plus nested beans for two units and a zone. The DataJsonBean is kept in one static field, so
 * setDataJson on any LoginEntity instance replaces the value that every caller of the static
 * getDataJson sees, and the last call wins. Everything below that is plain fields with getters and
 * setters, with no parsing, checks or derived values, so unset ints read 0, the double reads 0.0
 * and strings and nested beans read null.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

public class LoginEntity extends BaseEntity {

    // Static: shared by all instances, readable without an instance.
    private static DataJsonBean dataJson;

    /**
     * Called as LoginEntity.getDataJson() with no instance; it returns null until some instance's
     * setDataJson has run, and afterwards returns whatever was stored last.
     */
    public static DataJsonBean getDataJson() {
        return dataJson;
    }

    /**
     * An instance method that writes the class-wide field: after a.setDataJson(x) and then
     * b.setDataJson(y), LoginEntity.getDataJson() returns y regardless of which instance was used.
     * Passing null clears the value for every reader.
     */
    public void setDataJson(DataJsonBean dataJson) {
        LoginEntity.dataJson = dataJson;
    }

    /**
     * Static nested class, so it can be created without a LoginEntity and holds no reference back
     * to the outer class or its shared field.
     */
    public static class DataJsonBean {

        /**
         * Flag-like values such as ifDirectRecovery and hasTrolley are strings, not booleans; no
         * method here interprets them, so any test of their content happens in callers and depends
         * on the exact text stored.
         */
        private String ifDirectRecovery;
        private String empId;
        private String hasTrolley;
        private String mwBucketStw;
        private String phoneNo;
        private String photoPath;
        /**
         * The nested beans recoveryUnit, tsUnit and tsZone are null until set, so a chained call
         * such as getTsUnit().getUnitname() throws NullPointerException when the bean was never
         * stored.
         */
        private RecoveryUnitBean recoveryUnit;
        /**
         * Unset, rid stays 0, which cannot be told apart from a stored 0.
         */
        private int rid;
        /**
         * A plain string with no expiry or validity check in this class; it is only as current as
         * the last setTokenId call or the last DataJsonBean stored.
         */
        private String tokenId;
        private String traceabilityH5Link;
        private String trolleyStw;
        private TsUnitBean tsUnit;
        private TsZoneBean tsZone;
        /**
         * uid (a string) and rid (an int) are separate fields; nothing here keeps them in step.
         */
        private String uid;
        private String userName;
        private String userNo;
        private String userType;
        private String userTypeName;
        /**
         * The only double among these fields; unset it reads 0.0, so any comparison such as value
         * > getWeightThresholdValue() is then true for every positive value, e.g. 0.1 > 0.0.
         */
        private double weightThresholdValue;


        public String getIfDirectRecovery() {
            return ifDirectRecovery;
        }

        public void setIfDirectRecovery(String ifDirectRecovery) {
            this.ifDirectRecovery = ifDirectRecovery;
        }

        public String getEmpId() {
            return empId;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public String getHasTrolley() {
            return hasTrolley;
        }

        public void setHasTrolley(String hasTrolley) {
            this.hasTrolley = hasTrolley;
        }

        public String getMwBucketStw() {
            return mwBucketStw;
        }

        public void setMwBucketStw(String mwBucketStw) {
            this.mwBucketStw = mwBucketStw;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getPhotoPath() {
            return photoPath;
        }

        public void setPhotoPath(String photoPath) {
            this.photoPath = photoPath;
        }

        public RecoveryUnitBean getRecoveryUnit() {
            return recoveryUnit;
        }

        public void setRecoveryUnit(RecoveryUnitBean recoveryUnit) {
            this.recoveryUnit = recoveryUnit;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public String getTokenId() {
            return tokenId;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public String getTraceabilityH5Link() {
            return traceabilityH5Link;
        }

        public void setTraceabilityH5Link(String traceabilityH5Link) {
            this.traceabilityH5Link = traceabilityH5Link;
        }

        public String getTrolleyStw() {
            return trolleyStw;
        }

        public void setTrolleyStw(String trolleyStw) {
            this.trolleyStw = trolleyStw;
        }

        public TsUnitBean getTsUnit() {
            return tsUnit;
        }

        /**
         * Stores the caller's object itself, so later changes to that TsUnitBean are seen through
         * getTsUnit.
         */
        public void setTsUnit(TsUnitBean tsUnit) {
            this.tsUnit = tsUnit;
        }

        public TsZoneBean getTsZone() {
            return tsZone;
        }

        public void setTsZone(TsZoneBean tsZone) {
            this.tsZone = tsZone;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserNo() {
            return userNo;
        }

        public void setUserNo(String userNo) {
            this.userNo = userNo;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUserTypeName() {
            return userTypeName;
        }

        public void setUserTypeName(String userTypeName) {
            this.userTypeName = userTypeName;
        }

        public double getWeightThresholdValue() {
            return weightThresholdValue;
        }

        public void setWeightThresholdValue(double weightThresholdValue) {
            this.weightThresholdValue = weightThresholdValue;
        }

        /**
         * Holds only rid, unitCode and unitname; TsUnitBean repeats the same three names alongside
         * more fields, but the two classes share no type, so one cannot be passed where the other
         * is expected.
         */
        public static class RecoveryUnitBean {

            private int rid;
            private String unitCode;
            private String unitname;

            public int getRid() {
                return rid;
            }

            public void setRid(int rid) {
                this.rid = rid;
            }

            public String getUnitCode() {
                return unitCode;
            }

            public void setUnitCode(String unitCode) {
                this.unitCode = unitCode;
            }

            public String getUnitname() {
                return unitname;
            }

            public void setUnitname(String unitname) {
                this.unitname = unitname;
            }
        }

        /**
         * Mixes string values (hasQrcode, inbucketType, medicalGrade and similar) with int ids;
         * createManid, modifyManid and rid read 0 when unset, and uid is a string, unlike rid.
         */
        public static class TsUnitBean {
            private String hasQrcode;
            private String inbucketType;
            private int createManid;
            private String dbName;
            private String medicalGrade;
            private String medicalLevel;
            private int modifyManid;
            private int rid;
            private String uid;
            private String unitCode;
            private String unitNature;
            private String unitSimpname;
            private String unitname;

            public String getHasQrcode() {
                return hasQrcode;
            }

            public void setHasQrcode(String hasQrcode) {
                this.hasQrcode = hasQrcode;
            }

            public String getInbucketType() {
                return inbucketType;
            }

            public void setInbucketType(String inbucketType) {
                this.inbucketType = inbucketType;
            }

            public int getCreateManid() {
                return createManid;
            }

            public void setCreateManid(int createManid) {
                this.createManid = createManid;
            }

            public String getDbName() {
                return dbName;
            }

            public void setDbName(String dbName) {
                this.dbName = dbName;
            }

            public String getMedicalGrade() {
                return medicalGrade;
            }

            public void setMedicalGrade(String medicalGrade) {
                this.medicalGrade = medicalGrade;
            }

            public String getMedicalLevel() {
                return medicalLevel;
            }

            public void setMedicalLevel(String medicalLevel) {
                this.medicalLevel = medicalLevel;
            }

            public int getModifyManid() {
                return modifyManid;
            }

            public void setModifyManid(int modifyManid) {
                this.modifyManid = modifyManid;
            }

            public int getRid() {
                return rid;
            }

            public void setRid(int rid) {
                this.rid = rid;
            }

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUnitCode() {
                return unitCode;
            }

            public void setUnitCode(String unitCode) {
                this.unitCode = unitCode;
            }

            public String getUnitNature() {
                return unitNature;
            }

            public void setUnitNature(String unitNature) {
                this.unitNature = unitNature;
            }

            public String getUnitSimpname() {
                return unitSimpname;
            }

            public void setUnitSimpname(String unitSimpname) {
                this.unitSimpname = unitSimpname;
            }

            public String getUnitname() {
                return unitname;
            }

            public void setUnitname(String unitname) {
                this.unitname = unitname;
            }
        }

        /**
         * zoneType is the only int besides rid; it reads 0 when unset, and no method here maps it
         * to zoneName or any other field.
         */
        public static class TsZoneBean {

            /**
             * fullName and zoneName are stored separately; setting one never updates the other.
             */
            private String fullName;
            private int rid;
            private String zoneCode;
            private String zoneGb;
            private String zoneName;
            private int zoneType;

            public String getFullName() {
                return fullName;
            }

            public void setFullName(String fullName) {
                this.fullName = fullName;
            }

            public int getRid() {
                return rid;
            }

            public void setRid(int rid) {
                this.rid = rid;
            }

            public String getZoneCode() {
                return zoneCode;
            }

            public void setZoneCode(String zoneCode) {
                this.zoneCode = zoneCode;
            }

            public String getZoneGb() {
                return zoneGb;
            }

            public void setZoneGb(String zoneGb) {
                this.zoneGb = zoneGb;
            }

            public String getZoneName() {
                return zoneName;
            }

            public void setZoneName(String zoneName) {
                this.zoneName = zoneName;
            }

            public int getZoneType() {
                return zoneType;
            }

            public void setZoneType(int zoneType) {
                this.zoneType = zoneType;
            }
        }
    }
}
