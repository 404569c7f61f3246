package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * doWork() 를 작업 스레드에서 돌리고, 끝나면 updateGUI() 를 메인 스레드에서 부른다.
 */
public abstract class BackgroundWorker {

	protected Context context;
	protected Handler handler;
	private Thread worker;

	public BackgroundWorker(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				doHandleMsg(msg);
			}
		};
	}

	public abstract void doWork();

	public abstract void updateGUI();

	public abstract void doHandleMsg(Message msg);

	// forced 가 아니면 진행 중인 작업이 있을 때 새로 시작하지 않는다
	public void StartWork(boolean forced) {
		if (!forced && worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				doWork();
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateGUI();
					}
				});
			}
		});
		worker.start();
	}
}
