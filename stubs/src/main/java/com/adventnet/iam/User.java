/* Stand-in for the host's signed-in user (outside code that no registry serves): the account details the callers read. */
package com.adventnet.iam;

public class User {

    private final Long zuid;
    private final String primaryEmail;
    private final String displayName;
    private final String firstName;
    private final String country;
    private final String language;
    private final String timezone;

    public User(Long zuid, String primaryEmail, String displayName, String firstName, String country, String language, String timezone) {
        this.zuid = zuid;
        this.primaryEmail = primaryEmail;
        this.displayName = displayName;
        this.firstName = firstName;
        this.country = country;
        this.language = language;
        this.timezone = timezone;
    }

    public Long getZUID() {
        return zuid;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public String getEmailIds() {
        return primaryEmail;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getTimezone() {
        return timezone;
    }
}
