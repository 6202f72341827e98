/*
 * Names the current user's attributes that chat responses can insert, each resolved at call time
 * from the current signed-in user.
 */
package com.zoho.nlp.raz.conversation.chitchat;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;

public enum UserDetails {
    USER_FIRSTNAME,
    USER_FULLNAME,
    USER_EMAIL;

    /**
     * The user is looked up again on every call, so nothing is cached; when IAMUtil.getCurrentUser
     * returns null, the empty string is returned.
     */
    public String getValue() {
        String value = "";
        User user = IAMUtil.getCurrentUser();

        if (user != null) {
            switch (this) {
                case USER_EMAIL:
                    value = user.getEmailIds();
                    break;
                case USER_FULLNAME:
                    value = user.getDisplayName();
                    break;
                case USER_FIRSTNAME:
                    value = user.getFirstName();
                    break;
            }
        }

        return value;
    }
}
