package ish.print;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The state of a print request on the server: how far it got and, once finished, the report or the error. Sent by
 * the server.
 */
public class PrintResult implements Serializable {

	/**
	 * Kept fixed so client and server read each other's serialized results while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Where a print request stands.
	 */
	public enum ResultType {
		IN_PROGRESS,
		SUCCESS,
		FAILED,
		CANCELLED;

		/** the states after which the request does not change any more */
		public static final Set<ResultType> RESULTS_FINISHED = Collections.unmodifiableSet(EnumSet.of(SUCCESS, FAILED, CANCELLED));
	}

	/**
	 * A new result reads as still running until the server sets one of the finished states.
	 */
	private ResultType resultType = ResultType.IN_PROGRESS;
	private int progress;
	/**
	 * Stays null until the request has succeeded and the server has set the report bytes.
	 */
	private byte[] result;
	private String error;

	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	/**
	 * @return the percentage done, 0 to 100
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * @return the report as PDF bytes, once the request succeeded
	 */
	public byte[] getResult() {
		return result;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	/**
	 * @return the message for the user when the request failed
	 */
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
