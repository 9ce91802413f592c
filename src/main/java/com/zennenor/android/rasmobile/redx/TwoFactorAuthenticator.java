/*
 * Maps a site's numeric two-factor status to one of three states and to a translated label for
 * display.
 */
package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.pacom.android.apdrmobile.R;

public class TwoFactorAuthenticator {
    /**
     * Where a site stands in two-factor registration. An unknown value reads as Register.
     */
    public enum TfaStatus {
        Register(0, R.string.RS_TFA_REGISTER),
        Verify(1, R.string.RS_TFA_VERIFY),
        Approved(2, R.string.RS_TFA_APPROVED);

        /**
         * The number the status is stored and compared as; fromValue maps it back to the state.
         */
        private final int value;
        /**
         * String resource that is looked up with the given context each time the label is shown.
         */
        private final int labelRes;

        TfaStatus(int value, int labelRes) {
            this.value = value;
            this.labelRes = labelRes;
        }

        public int value() {
            return value;
        }

        public static TfaStatus fromValue(int value) {
            for (TfaStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            // For example, 3 and -1 both give Register.
            return Register;
        }

        public String toTranslationString(Context context) {
            return context.getString(labelRes);
        }
    }
}
