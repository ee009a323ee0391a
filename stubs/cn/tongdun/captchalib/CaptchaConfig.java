/**
 * Stand-in for the Tongdun captcha SDK (a risk service these machines lack): captcha settings.
 */
package cn.tongdun.captchalib;

public class CaptchaConfig {
    final String appName;
    final String partnerCode;
    final boolean tapToClose;
    final boolean openLog;
    final int timeOut;
    final int language;
    final boolean hideCompInfo;
    final boolean hideWebCloseButton;
    final boolean skipChallenge;

    private CaptchaConfig(Builder b) {
        appName = b.appName;
        partnerCode = b.partnerCode;
        tapToClose = b.tapToClose;
        openLog = b.openLog;
        timeOut = b.timeOut;
        language = b.language;
        hideCompInfo = b.hideCompInfo;
        hideWebCloseButton = b.hideWebCloseButton;
        skipChallenge = b.skipChallenge;
    }

    public static class Builder {
        private String appName;
        private String partnerCode;
        private boolean tapToClose;
        private boolean openLog;
        private int timeOut;
        private int language;
        private boolean hideCompInfo;
        private boolean hideWebCloseButton;
        private boolean skipChallenge;

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder partnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
            return this;
        }

        public Builder tapToClose(boolean tapToClose) {
            this.tapToClose = tapToClose;
            return this;
        }

        public Builder openLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public Builder timeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setLanguage(int language) {
            this.language = language;
            return this;
        }

        public Builder hideCompInfo(boolean hideCompInfo) {
            this.hideCompInfo = hideCompInfo;
            return this;
        }

        public Builder hideWebCloseButton(boolean hideWebCloseButton) {
            this.hideWebCloseButton = hideWebCloseButton;
            return this;
        }

        public Builder skipChallenge(boolean skipChallenge) {
            this.skipChallenge = skipChallenge;
            return this;
        }

        public CaptchaConfig build() {
            return new CaptchaConfig(this);
        }
    }
}
