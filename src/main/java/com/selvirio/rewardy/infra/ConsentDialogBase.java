/*
 * Gives every consent dialog the same flow: the subclass names its layout, onCreateView inflates
 * it, and init wires the two choice buttons before the subclass hooks fill texts and links. A
 * click stores the choice through main and closes the dialog. The static texts are shared by every
 * dialog in the process.
 */
package com.selvirio.rewardy.infra;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the consent dialogs. The view comes from get_layout_id(); init wires the agree and
 * disagree buttons to the stored choice and fills the texts. The static texts are set by main.
 * The platform's DialogFragment, so that any Activity can show it.
 */
public abstract class ConsentDialogBase extends DialogFragment
{
    /**
     * The fragment tag that main.showConsentDialog shows the dialog under.
     */
    public static final String TAG = "cskd_consent_dialog";
    /**
     * No default: null until main.set_benefit_text is called.
     */
    public static String m_benefit_text;
    public static String m_app_name = "";
    /**
     * Empty means the dialog's built-in label.
     */
    public static String m_agree_btn_text = "";
    public static String m_disagree_btn_text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View v = inflater.inflate(get_layout_id(), container, false);
        init(v);
        resize();
        return v;
    }

    protected abstract int get_layout_id();

    /**
     * Agree stores choice 1 and disagree choice 4 and tells the status listener, then the dialog
     * closes.
     */
    protected void init(View v)
    {
        // Every layout that get_layout_id returns must hold both buttons, or findViewById gives
        // null and init throws.
        v.findViewById(R.id.btn_peer).setOnClickListener(b -> on_choice(BrightApi.Choice.PEER));
        v.findViewById(R.id.btn_not_peer).setOnClickListener(b -> on_choice(BrightApi.Choice.NOT_PEER));
        // Hooks for subclasses, called in this order after the buttons are wired; all three are
        // empty here.
        set_btns_text(v);
        set_links(v);
        set_dynamic_strings(v);
    }

    private void on_choice(int choice)
    {
        // The choice is stored and the listener told, synchronously on this click's UI thread,
        // before the dialog closes.
        main.dialog_choice(getActivity(), choice);
        dismiss();
    }

    protected void set_btns_text(View v) { }

    protected void set_links(View v) { }

    protected void set_dynamic_strings(View v) { }

    /**
     * Stretches the dialog window to the full width. The decor is installed first: installing it
     * later would reset a floating window to wrap_content.
     */
    protected void resize()
    {
        // getDialog is null when the fragment is not shown as a dialog; resize then does nothing.
        Dialog d = getDialog();
        Window w = d != null ? d.getWindow() : null;
        if (w == null)
            return;

        w.getDecorView();
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected String get_string(int id)
    {
        // Resource strings pass through util.decode_string, which returns them unchanged.
        return util.decode_string(getString(id));
    }

    void open_browser(String url)
    {
        try
        {
            // When no app can open the URL, the failure is only logged and the dialog stays open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (ActivityNotFoundException ex)
        {
            util.log(4, "no browser for " + url);
        }
    }
}
