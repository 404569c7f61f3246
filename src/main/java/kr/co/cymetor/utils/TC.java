package kr.co.cymetor.utils;

import java.util.Date;
import java.util.Vector;

/**
 * 
 * 소요시간 측정을 위한 클래스 지정된 기능을 호출하거나 내부 기능의 시작/종료 구간에 삽입해서 간편하게 처리시간을 확인할 수 있다.
 * <p>
 * 소요시간 측정은 동일 스레드 상에서 사용되는 것이 정확하다.
 * 
 */
public class TC {
	private static String logTag = "TIMECHECK";
	private static Vector<TC> instances = null;

	private boolean ended = false;
	private int traceId = 0;
	private long startTime = 0;
	private String message = "";
	private String tag = "";

	/**
	 * 생성자.
	 * 
	 * @param tag
	 *            메시지 구분자
	 * @param message
	 *            메시지 내용
	 * @param id
	 *            태그내 구분 값
	 */
	public TC(String tag, String message, int id) {
		LOG.time("[%s] START TIME CHECK : %s", tag, message);

		this.tag = tag;
		this.message = message;
		this.ended = false;
		Date date = new Date();
		this.startTime = date.getTime();
		this.traceId = id;

	}

	/**
	 * 생성자.
	 * 
	 * @param tag
	 *            메시지 구분자
	 * @param message
	 *            메시지 내용
	 */
	public TC(String tag, String message) {
		this(tag, message, 0);
	}

	/**
	 * 소요시간 구간 시작 기록 지정된 ID기반의 시작시간을 기록한다.
	 * 
	 * @param traceId
	 *            구간별 ID
	 * @param message
	 *            메시지내용
	 */
	public static synchronized void beginTraceTime(int traceId, String message) {
		if (traceId < 0) {
			LOG.error("-- ERROR : invalid parameter (%d)", traceId);
			return;
		}

		if (instances != null) {
			for (int n = 0; n < instances.size(); n++) {
				TC objTime = instances.get(n);

				if (objTime == null) {
					LOG.error("-- ERROR : no exist id (%d)", traceId);
					return;
				} else if ((objTime != null) && (objTime.matchesId(traceId))) {
					LOG.error("-- ERROR : alread exist id (%d)", traceId);
					return;
				}
			}
		} else {
			instances = new Vector<TC>();
		}

		String strMessage = "default";

		if (message.length() > 0) {
			strMessage = message;
		}

		TC objTime = new TC(TC.logTag, strMessage, traceId);
		instances.add(objTime);
	}

	/**
	 * 소요시간 구간 종료 기록 및 확인 지정된 ID에 해당하는 시작 지점의 시간을 확인하여 종료시간을 기록하고 시간차이값을 출력한다.
	 * 
	 * @param traceId
	 *            비교 구간의 ID값
	 */
	public static synchronized void endTraceTime(int traceId) {
		if (traceId < 0) {
			LOG.error("-- ERROR : invalid parameter (%d)", traceId);
			return;
		}

		if (instances != null) {
			for (int n = 0; n < instances.size(); n++) {
				TC objTime = instances.get(n);

				if (objTime == null) {
					LOG.error("-- ERROR : no exist id (%d)", traceId);
					return;
				} else if ((objTime != null) && (objTime.matchesId(traceId))) {
					instances.remove(n);
					objTime.showTime();
					return;
				}
			}

			LOG.error("-- ERROR : no exist id (%d)", traceId);
		} else {
			LOG.error("-- ERROR :  m_vecTime is null");
			return;
		}
	}

	/**
	 * 태그 값 설정. 태그값을 설정해 관리할 수 있다.
	 * 
	 * @param tag
	 *            지정할 태그값
	 */
	public static void setTag(String tag) {
		logTag = tag;
	}

	/**
	 * 로그에 현재 구간값 표시.
	 */
	public void showTime() {
		if (ended == false) {
			Date date = new Date();
			long nCurTime = date.getTime();
			long nGapTime = nCurTime - startTime;

			LOG.time("[%s] END TIME CHECK   : %s (%l ms)", tag, message,
					nGapTime);

			ended = true;
		}
	}

	/* Override Method */
	@Override
	protected void finalize() throws Throwable {
		showTime();

		super.finalize();
	}

	/* Utility Method */
	private boolean matchesId(int id) {
		return (traceId == id);
	}
}
