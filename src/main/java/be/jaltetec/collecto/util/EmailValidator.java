/*
 * Reports whether the whole string matches Android's built-in email address pattern.
 */
package be.jaltetec.collecto.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
