package jp.co.belvevo.rewardsdk.android.bean;

/**
 * a Entity of publisher.
 */
public class Publisher {

	/** The program code for publisher. */
	private String programCode;

	/**
	 * @return the programCode
	 */
	public String getProgramCode() {
		return programCode;
	}

	/**
	 * @param programCode the programCode to set
	 */
	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}
}
