/*
 * Declares an activity with no members, so only inherited Activity behaviour applies.
 */
package br.com.miverio.app54on;

import android.app.Activity;

public class PortalDoc extends Activity {
}
