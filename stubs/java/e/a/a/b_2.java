package e.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for a dialog library's builder (no registry serves the library): title g, message i,
 * positive button t/v, negative button u/w; b() builds and shows the dialog, kept in d.
 */
public class b_2 {

    public Activity activity;
    public CharSequence g;
    public CharSequence i;
    public CharSequence t;
    public CharSequence u;
    public DialogInterface.OnClickListener v;
    public DialogInterface.OnClickListener w;
    public a_2 d;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public a_2 b() {
        d = new a_2(activity);
        d.b(g);
        d.a(i);
        d.setButton(DialogInterface.BUTTON_POSITIVE, t, v);
        d.setButton(DialogInterface.BUTTON_NEGATIVE, u, w);
        d.show();
        return d;
    }

    /** The shown dialog; b and a update its title and message. */
    public static class a_2 extends AlertDialog {

        public a_2(Activity activity) {
            super(activity);
        }

        public void b(CharSequence title) {
            setTitle(title);
        }

        public void a(CharSequence message) {
            setMessage(message);
        }
    }
}
