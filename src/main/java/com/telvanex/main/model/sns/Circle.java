/*
 * Holds one work circle's row as text fields plus an in-memory count of unread conversations.
 * Equality and hash code both rest on circleId alone. Two instances loaded at different times
 * therefore stand for the same circle in sets and lists, even when their other fields differ. Both
 * getNewConvNum and getAllNewConvNum read the same count.
 */
package com.telvanex.main.model.sns;

/**
 * A work circle (a group whose members share conversations). Rows of we_circle; newConvNum is
 * the count of new conversations not yet read, kept in memory only. Circles are equal when their ids
 * are.
 */
public class Circle {

    private String circleId;
    private String circleName;
    private String circleDesc;
    private String logoPath;
    private String createStaff;
    private String createDate;
    private String manager;
    private String joinMethod;
    private String enterpriseNo;
    private String networkDomain;
    private String allowCopy;
    private String logoPathSmall;
    private String logoPathBig;
    private String fafaGroupId;
    /**
     * Kept as text, so callers must parse it before doing any arithmetic.
     */
    private String staffNum;
    private String className;
    /**
     * A plain int that starts at 0; within this class only setNewConvNum changes it.
     */
    private int newConvNum;

    public Circle() {
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleDesc() {
        return circleDesc;
    }

    public void setCircleDesc(String circleDesc) {
        this.circleDesc = circleDesc;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getCreateStaff() {
        return createStaff;
    }

    public void setCreateStaff(String createStaff) {
        this.createStaff = createStaff;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getJoinMethod() {
        return joinMethod;
    }

    public void setJoinMethod(String joinMethod) {
        this.joinMethod = joinMethod;
    }

    public String getEnterpriseNo() {
        return enterpriseNo;
    }

    public void setEnterpriseNo(String enterpriseNo) {
        this.enterpriseNo = enterpriseNo;
    }

    public String getNetworkDomain() {
        return networkDomain;
    }

    public void setNetworkDomain(String networkDomain) {
        this.networkDomain = networkDomain;
    }

    public String getAllowCopy() {
        return allowCopy;
    }

    public void setAllowCopy(String allowCopy) {
        this.allowCopy = allowCopy;
    }

    public String getLogoPathSmall() {
        return logoPathSmall;
    }

    public void setLogoPathSmall(String logoPathSmall) {
        this.logoPathSmall = logoPathSmall;
    }

    public String getLogoPathBig() {
        return logoPathBig;
    }

    public void setLogoPathBig(String logoPathBig) {
        this.logoPathBig = logoPathBig;
    }

    public String getFafaGroupId() {
        return fafaGroupId;
    }

    public void setFafaGroupId(String fafaGroupId) {
        this.fafaGroupId = fafaGroupId;
    }

    public String getStaffNum() {
        return staffNum;
    }

    public void setStaffNum(String staffNum) {
        this.staffNum = staffNum;
    }

    public int getNewConvNum() {
        return newConvNum;
    }

    public void setNewConvNum(int newConvNum) {
        this.newConvNum = newConvNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Circle)) {
            return false;
        }
        String other = ((Circle) o).circleId;
        // The comparison handles null: two circles whose ids are both null are equal, which agrees
        // with hashCode returning 0 for a null id.
        return circleId == null ? other == null : circleId.equals(other);
    }

    @Override
    public int hashCode() {
        // Must stay in step with equals. Both use only circleId, so changing one without the other
        // breaks HashMap and HashSet lookups.
        return circleId == null ? 0 : circleId.hashCode();
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * New conversations of this circle that have not been read yet.
     */
    public int getAllNewConvNum() {
        // Returns the same stored count as getNewConvNum, with nothing added to it.
        return newConvNum;
    }
}
