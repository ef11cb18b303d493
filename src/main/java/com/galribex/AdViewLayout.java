/*
 * A RelativeLayout that remembers the ration it shows, set through updateRation, so the close
 * button can report the close against that ration. setCloceBtn only creates or drops the button.
 * The overridden removeAllViews is what puts the button back at the top right each time the layout
 * is cleared.
 */
package com.galribex;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galribex.manager.AdViewManager;
import com.galribex.util.obj.Ration;

/**
 * The banner's container. It keeps the ration shown and, once setCloceBtn(true), a close button
 * on top of each ad: a tap clears the ad and reports the close for that ration.
 */
public class AdViewLayout extends RelativeLayout {

    private final AdViewManager adViewManager;
    private Ration ration;
    private Button closeBtn;

    public AdViewLayout(Context context, AdViewManager adViewManager) {
        super(context);
        this.adViewManager = adViewManager;
    }

    public void setCloceBtn(boolean show) {
        if (!show) {
            // Dropping the reference also stops later removeAllViews calls from re-adding the
            // button.
            removeView(closeBtn);
            closeBtn = null;
            return;
        }
        if (null == closeBtn) {
            closeBtn = new Button(getContext());
            closeBtn.setText("Close");
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the RelativeLayout version directly, so closing the ad does not bring
                    // the close button straight back.
                    AdViewLayout.super.removeAllViews();
                    // Reports with the ration from the last updateRation; its suffixKey names both
                    // the key and the form.
                    new AdViewManager.InnerManagerInterface().onClosed(getContext(), adViewManager, ration, ration.suffixKey);
                }
            });
        }
    }

    public void updateRation(Ration ration) {
        this.ration = ration;
    }

    /**
     * The close button comes back after each clear, so the next ad, added below it, has it on top.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        if (null != closeBtn) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(closeBtn, params);
        }
    }
}
