/*
 * Holds a portal's details along with a status timeline. addDelayedStatus records statuses whose
 * activation times are measured from when the object was built, and getStatus reports the latest
 * one whose time has passed. The list is re-sorted newest first after every insert, so getStatus
 * can simply take the first entry that is due. Status cannot be set directly, and the remaining
 * members are plain fields that the service fills in.
 */
package com.torneno.fakepas.service;

import com.torneno.publicportal.service.data.PortalDetails;
import com.torneno.publicportal.service.data.PortalStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FakePortalDetailsImpl implements PortalDetails {
    /**
     * A non-static inner class so it can read birthDateMillis, and its activation time is fixed
     * when the entry is made.
     */
    private class DelayedStatus {
        public final long activationTimestamp;
        public final PortalStatus status;

        public DelayedStatus(long delayMillis, PortalStatus status) {
            this.activationTimestamp = birthDateMillis + delayMillis;
            this.status = status;
        }
    }
    private final static Comparator<DelayedStatus> DELAYED_STATUS_COMPARATOR =
            getDelayedStatusComparator();
    /**
     * The reference point for every delay, set once at construction, so a delay of 5000 means five
     * seconds after this object was made, not after the add call.
     */
    private long birthDateMillis = System.currentTimeMillis();
    private List<DelayedStatus> delayedStatusesFromLatestToEarliest = new ArrayList<>();

    private String portalName;
    private String url;
    private String interfaceUuid;
    private Map branding;
    private Boolean hasCaptcha;
    private Boolean hasAppProperties;
    private String serviceAccountUuid;

    private String locale;
    private String timezoneID;
    private String calendarID;
    private String errorCode;
    private String updatedOn;

    public String getPortalName() {
        return portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    /**
     * Scans from latest to earliest and returns the first entry already due, which is the most
     * recent status reached. With no entries, or before the earliest is due, it returns UNKNOWN.
     * With PENDING_CREATE at 0 ms and ACTIVE at 5000 ms, a read 2 s after construction gives
     * PENDING_CREATE and one at 6 s gives ACTIVE.
     */
    public PortalStatus getStatus() {
        long now = System.currentTimeMillis();
        return delayedStatusesFromLatestToEarliest.stream()
                .filter(ds -> ds.activationTimestamp <= now)
                .map(ds -> ds.status)
                .findFirst()
                .orElse(PortalStatus.UNKNOWN);
    }

    /**
     * Always throws, so the timeline is the only way status changes.
     */
    public void setStatus(PortalStatus status) {
        throw new UnsupportedOperationException("Only delayed statuses can be set");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInterfaceUuid() {
        return interfaceUuid;
    }

    public void setInterfaceUuid(String interfaceUuid) {
        this.interfaceUuid = interfaceUuid;
    }

    public Map getBranding() {
        return branding;
    }

    public void setBranding(Map branding) {
        this.branding = branding;
    }

    public Boolean getHasCaptcha() {
        return hasCaptcha;
    }

    public void setHasCaptcha(Boolean hasCaptcha) {
        this.hasCaptcha = hasCaptcha;
    }

    public Boolean getHasAppProperties() {
        return hasAppProperties;
    }

    public void setHasAppProperties(Boolean hasAppProperties) {
        this.hasAppProperties = hasAppProperties;
    }

    public String getServiceAccountUuid() {
        return serviceAccountUuid;
    }

    public void setServiceAccountUuid(String serviceAccountUuid) {
        this.serviceAccountUuid = serviceAccountUuid;
    }

    public String getLocale() {
        return locale;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }
    public String getTimezoneID() {
        return timezoneID;
    }
    public void setTimezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
    }
    public String getCalendarID() {
        return calendarID;
    }
    public void setCalendarID(String calendarID) {
        this.calendarID = calendarID;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getUpdatedOn() {
        return updatedOn;
    }
    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Each activation time may appear only once: an equal one throws IllegalStateException and
     * leaves the list unchanged. Re-sorting after each add keeps the newest-first order that
     * getStatus depends on, whatever order entries arrive in.
     */
    public void addDelayedStatus(PortalStatus status, long delayMillis) {
        final DelayedStatus newDelayedStatus = new DelayedStatus(delayMillis, status);
        if (delayedStatusesFromLatestToEarliest.stream().anyMatch(ds -> ds.activationTimestamp == newDelayedStatus.activationTimestamp)) {
            throw new IllegalStateException("Cannot add a delay of " + delayMillis + " since this delay already exists");
        }
        delayedStatusesFromLatestToEarliest.add(newDelayedStatus);
        Collections.sort(delayedStatusesFromLatestToEarliest, DELAYED_STATUS_COMPARATOR);
    }

    /**
     * Compares ascending by activation time, then reverses, so later timestamps sort first.
     */
    private static Comparator<DelayedStatus> getDelayedStatusComparator() {
        final Comparator<DelayedStatus> comparator = Comparator.<DelayedStatus> comparingLong(ds -> ds.activationTimestamp);
        return comparator.reversed();
    }
}
