/*
 * Shows a frameless dialog that displays the device identifier from LicenseManager, lets the user
 * copy it or paste a key from the clipboard, and submits the key for LicenseManager to validate
 * and activate. onCreateDialog removes the title and window background, onCreateView inflates the
 * layout, onViewCreated wires the buttons, and onStart sizes the window for the current
 * orientation. A successful submit dismisses the dialog and then notifies the public listener
 * field, if one is set. The select button dismisses the dialog and opens the system folder picker
 * through the launcher registered at construction, whose result goes to an EventDispatcher built
 * with 10 and this fragment.
 */
package com.mivotro.android.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import com.mivotro.android.R;

import unnamed.ActivationListener;
import unnamed.EventDispatcher;
import unnamed.LicenseManager;

public class ActivationDialogFragment extends DialogFragment {

    public static final int DEFAULT_STATE = 0;

    public ActivationListener listener;

    public final ActivityResultLauncher<Intent> activityLauncher;

    public ActivationDialogFragment() {
        // Registers the activity result launcher while the fragment is still being constructed
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        EventDispatcher callback = new EventDispatcher(10, this);
        // AndroidX throws IllegalStateException if this registration happens after the fragment is
        // created, which is why it sits in the constructor and the launcher can be final.
        activityLauncher = registerForActivityResult(contract, callback);
    }

    @Override
    public final void onViewCreated(View root, Bundle savedInstanceState) {
        TextView edtDeviceId = root.findViewById(R.id.txt_device_id);
        Button btnCopy = root.findViewById(R.id.btn_copy_device_id);
        EditText edtKey = root.findViewById(R.id.edt_serial_key);
        Button btnPaste = root.findViewById(R.id.btn_paste_key);
        Button btnSelectDevice = root.findViewById(R.id.btn_select_lic);
        Button btnCancel = root.findViewById(R.id.btn_cancel_activation);
        Button btnSubmit = root.findViewById(R.id.btn_submit_activation);

        // deviceId is read once here and captured by the copy lambda, so the copied text is the
        // same string the field shows.
        LicenseManager licenseManager = LicenseManager.getInstance(requireContext());
        String deviceId = licenseManager.getDeviceId();
        edtDeviceId.setText(deviceId);

        btnCopy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Device ID", deviceId);
            // getSystemService may return null, in which case the copy does nothing.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
        });
        btnPaste.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                // Only the first clip item is used; if it holds no text, getText returns null and
                // the key field is shown empty.
                if (clip != null && clip.getItemCount() > 0) {
                    edtKey.setText(clip.getItemAt(0).getText());
                }
            }
        });
        btnSelectDevice.setOnClickListener(view -> {
            // The dialog closes before the system folder picker starts, and the chosen tree comes
            // back through activityLauncher's callback.
            dismiss();

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activityLauncher.launch(intent);
        });
        btnCancel.setOnClickListener(v -> {

            dismiss();
        });
        btnSubmit.setOnClickListener(v -> {
            // Surrounding whitespace, such as from a pasted key, is trimmed, and the same trimmed
            // string goes to both validation and activation.
            String key = edtKey.getText().toString().trim();
            if (licenseManager.validateLicenseKey(key)) {
                licenseManager.activateLicense(key);
                // dismiss runs before onActivated is called, and listener is a public field that
                // may be null, hence the check.
                dismiss();
                if (listener != null) {
                    listener.onActivated();
                }
            } else {
                // On rejection the dialog stays open with the error shown on the key field.
                edtKey.setError("Invalid License Key");
            }

        });

        // Give the submit button the initial focus
        btnSubmit.requestFocus();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog gets content, which DialogFragment
        // sets after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Make the dialog frameless
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the view itself.
        return inflater.inflate(R.layout.dialog_activation, container, false);
    }

    @Override
    public final void onStart() {
        // super.onStart shows the dialog, so the width set afterwards applies to the shown window,
        // while the height follows the content.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width;
            // For example, a landscape width of 2400 px at density 2.75 gives min(1600, 1430) =
            // 1430 px.
            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                // Two thirds of the screen width in landscape, capped at 520dp
                width = Math.min(getResources().getDisplayMetrics().widthPixels * 2 / 3, (int)(520 * getResources().getDisplayMetrics().density));
            } else {
                // Portrait leaves 48dp in total: 1080 px at density 2.75 gives 1080 - 132 = 948
                // px.
                width = getResources().getDisplayMetrics().widthPixels - (int)(48 * getResources().getDisplayMetrics().density);
            }
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
