/*
 * Click handler that closes the owning NameInputDialog's dialog and does nothing else.
 */
package app.ranking;

import android.view.View;

class DismissListener implements View.OnClickListener{
		
		final NameInputDialog owner;
		DismissListener(NameInputDialog owner){
			this.owner = owner;
		}
	
		@Override
		public void onClick(View view) {
			owner.dialog.dismiss();
		}		
	}
