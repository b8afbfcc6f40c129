/*
 * Builds and shows a dialog that asks for a name, keeps the score passed in, and wires its two
 * buttons: confirm goes to a ConfirmListener, and cancel only dismisses.
 */
package app.ranking;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.renzhe.mainactivity.R;

@SuppressLint("NewApi")
public class NameInputDialog {

	Context context;
	/**
	 * Package-visible so the listeners in this package can reach it and dismiss it.
	 */
	Dialog dialog;
	
	EditText nameInput;
	private Button confirmButton;
	private Button cancelButton;
	private final int type = 1;
	int score;
	
	public NameInputDialog(Context context,int score){
		this.context = context;
		this.score = score;
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.paihangdialog);
		dialog.setTitle("请输入姓名");
		dialog.show();
		
		nameInput = (EditText) dialog.findViewById(R.id.input_dialog_et);
		confirmButton = (Button) dialog.findViewById(R.id.sure_dialog_bt);
		cancelButton = (Button) dialog.findViewById(R.id.cancel_dialog_bt);
		
		confirmButton.setOnClickListener(new ConfirmListener(this));
		cancelButton.setOnClickListener(new DismissListener(this));
	}	
}
