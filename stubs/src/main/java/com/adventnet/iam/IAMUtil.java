/* Stand-in for the host's sign-in service (outside code that no registry serves): outside the host nobody is signed in, so there is no current user. */
package com.adventnet.iam;

public class IAMUtil {

    public static User getCurrentUser() {
        return null;
    }
}
