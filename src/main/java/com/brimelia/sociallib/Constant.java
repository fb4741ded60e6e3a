/*
 * Holds string constants for sharing. CONTENT names the intent extra that carries the share
 * Bundle. The POST_* strings are the keys the share code reads from that Bundle, so the text of
 * each constant is itself the key.
 */
package com.brimelia.sociallib;

public class Constant {
    public static final class Extra {
        /**
         * shareOnFacebook and shareOnTwitter put the whole content Bundle into the Intent under
         * this key.
         */
        public static final String CONTENT = "content";

        public static final String FACEBOOK_ID = "facebook_id";
        public static final String TWITTER_KEY = "twitter_key";
        public static final String TWITTER_SECRET = "twitter_secret";
        
        public static final String POST_IMAGE_CAPTION = "Great image";
        public static final String POST_PICTURE = "http://cdn.androidcommunity.com/wp-content/uploads/2011/01/facebook-android-logo-1.jpg";
        
        public static final String POST_ACTION_NAME = "Android Simple Social Sharing";
        public static final String POST_ACTION_LINK = "https://sample-dev.example/Android-Simple-Social-Sharing";
        public static final String POST_LINK_NAME = "Use Android Simple Social Sharing in your project!";
        public static final String POST_LINK = "ttps://sample-dev.example/Android-Simple-Social-Sharing";
        /**
         * getMailContent opens the email body with this key's value and leaves it out when the
         * value is null or empty.
         */
        public static final String POST_MESSAGE_EMAIL = "Dedicated message";
        public static final String POST_MESSAGE = "Message for all!";
        public static final String POST_DESCRIPTION = "Also see other projects of sample-dev on GitHub!";
        
        /**
         * shareOnSms falls back to POST_LINK_NAME only when this key's value is null.
         */
        public static final String POST_SMS_BODY = "Sms Body";
    }
}
