package com.nordanix.android;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Overlay slot 4: a plain button showing its label; a tap dismisses its slot.
 */
public class CloseButtonView extends Button {

    public CloseButtonView(Context context, String label, final int slot) {
        super(context);
        setText(label);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the slot given at construction, so the same class can close any slot.
                GluCanvasOverlayGroup.instance.dismissView(slot);
            }
        });
    }
}
