/*
 * Dialog showing a message whose "{times}" placeholder is replaced by a formatted duration, with
 * continue and start buttons that report true or false through the result callback. onCreateView
 * inflates the layout, fills in the message and finds both buttons. onViewCreated runs after it,
 * attaches the click listeners and focuses continue, so the buttons must already be found.
 * Cancelling the dialog reports true, the same as continue.
 */
package app.externalplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.bridge.ProgressCallback;

import cc.seltefen.smart.R;

import app.listeners.FocusEffectListener;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class CountdownDialog extends DialogFragment {
    public static final int DEFAULT_FLAGS = 0;
    public final long durationMillis;
    /**
     * One instance handles focus changes for both buttons.
     */
    public final FocusEffectListener focusListener = new FocusEffectListener(1);
    public Button continueButton;

    public Button startButton;
    public final Function1 resultCallback;

    public CountdownDialog(long durationMillis, ProgressCallback resultCallback) {
        this.durationMillis = durationMillis;
        this.resultCallback = resultCallback;
    }


    @Override
    public final void onCancel(DialogInterface dialog) {
        resultCallback.invoke(true);
        dialog.cancel();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Color 0 is fully transparent, so only the inflated layout's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }

        Dialog cancelableDialog = getDialog();
        if (cancelableDialog != null) {
            cancelableDialog.setCancelable(true);
        }

        View view = inflater.inflate(R.layout.custom_dialog, container, false);
        long duration = this.durationMillis;
        // The duration is handled as a count of seconds, with 3600 per hour and 60 per minute.
        long secondsPerHour = 3600;
        // Hours wrap at 24, so whole days are dropped; for example, 3725 gives 1.
        long hours = duration / secondsPerHour % 24;
        long sixty = 60;
        // mm:ss, with an hh: prefix once there is at least one hour
        String format = String.format("%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf((duration / sixty) % sixty), Long.valueOf(duration % sixty)}, 2));
        if (hours > 0) {
            // Example: 3725 s gives minutes 62 % 60 = 2 and seconds 5, so "02:05", which is then
            // prefixed to "01:02:05"; 125 s stays "02:05".
            format = String.format("%02d:" + format, Arrays.copyOf(new Object[]{Long.valueOf(hours)}, 1));
        }
        TextView message = (TextView) view.findViewById(R.id.cd_message);
        // The replacement is literal and case-sensitive (ignoreCase is false), and every
        // occurrence of "{times}" in the layout's text is replaced.
        message.setText(StringsKt.replace(message.getText().toString(), "{times}", format, false));


        this.continueButton = (Button) view.findViewById(R.id.cd_continue);
        Button button = this.continueButton;
        // findViewById returns null for a missing id, and the null checks let such a layout still
        // inflate; that button simply gets no listeners.
        if (button != null) {
            button.setOnFocusChangeListener(this.focusListener);
        }

        this.startButton = (Button) view.findViewById(R.id.cd_start);
        Button secondButton = this.startButton;
        if (secondButton != null) {
            secondButton.setOnFocusChangeListener(this.focusListener);
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Button button = this.continueButton;
        if (button != null) {
            button.setOnClickListener(new CountdownButtonListener(this, 0));
            // Initial key focus goes to continue.
            button.requestFocus();
        }

        Button secondButton = this.startButton;
        if (secondButton != null) {
            secondButton.setOnClickListener(new CountdownButtonListener(this, 1));
        }
    }
}
