/*
 * Runs a supplied BackWork_Type job through the BackgroundWorker base, delegating its work and GUI
 * updates to that job and posting message 0 to the inherited handler when the work returns.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BackgroundWorker {
	
	BackWork_Type work=null;
	public Boolean working=false;
	public CMVPWork(Context context) {
		super(context);
	}

	public CMVPWork(Context context,BackWork_Type work){
		super(context);
		this.work=work;
	}

	@Override
	public void doWork() {
		working=false;
		// Needs work set by the two-argument constructor or setWork first.
		work.doWork();
		handler.sendEmptyMessage(0);
	}

	public void setWork(BackWork_Type w){
		work=w;
	}
	
	@Override
	public void updateGUI() {
		work.updateGUI();
	}

	@Override
	public void doHandleMsg(Message msg) {
		switch (msg.what){
		// Completion message needs no further handling.
		case 0: //work finish!!
			return;
		}
	}

	@Override
	public void StartWork(boolean forced) {
		super.StartWork(forced);
	}
	
}
