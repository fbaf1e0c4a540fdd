// Stand-in for the Facebook SDK (com.facebook.Profile). The stand-in login fetches no profile.
package com.facebook;

public final class Profile {

    private Profile() {
    }

    /**
     * Always null: no profile is fetched.
     */
    public static Profile getCurrentProfile() {
        return null;
    }
}
