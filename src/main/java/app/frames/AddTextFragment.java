/*
 * Dialog that lets the user type or paste text and hands the result to a registered callback when
 * OK is pressed. onCreateView builds the view and asks for the keyboard. onViewCreated wires the
 * OK button, a watcher that hides the paste button while text is being inserted, and a paste
 * action that appends plain-text clipboard content to the field. setCallback must be called before
 * OK is pressed, or the text is dropped.
 */
package app.frames;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mountain.photoframes.R;

public class AddTextFragment extends DialogFragment {

    private EditText inputField;
    private Button pasteButton;

    /**
     * Receives the field's whole text when OK is pressed; it may be empty.
     */
    public interface TextCallback {
        public void onTextEntered(String text);
    }

    private TextCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.addtext,container);
        inputField = (EditText) view.findViewById(R.id.txt_yourName);
        pasteButton = (Button) view.findViewById(R.id.paste);

        inputField.requestFocus();
        // Asks for the soft keyboard to open with the dialog, so the focused field can be typed
        // into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {

        super.onViewCreated(view, savedState);
        Button okBtn = (Button) view.findViewById(R.id.okk);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With no callback set, the text
                // is discarded.
                dismiss();
                if(callback != null) callback.onTextEntered(inputField.getText().toString());
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted. Any insertion hides the button,
                // and any edit that inserts nothing brings it back even when text remains. For
                // example, a backspace gives count 0.
                if(count > 0) pasteButton.setVisibility(View.GONE);
                else pasteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext()
                        .getSystemService(Activity.CLIPBOARD_SERVICE);
                // A missing clip and a clip without a plain-text MIME type both get the same
                // prompt.
                if (!(clipboard.hasPrimaryClip())) {
                    Toast.makeText(getContext(), "please copy text", Toast.LENGTH_SHORT).show();
                } else if (!(clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                    Toast.makeText(getContext(), "please copy text", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first item of the clip is used. Its text is added at the end of
                    // what is already typed, not at the cursor.
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    String currentText = ""+inputField.getText().toString();
                    String pastedText = item.getText().toString();
                    inputField.setText(currentText + pastedText);
                }
            }
        });
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }
}
