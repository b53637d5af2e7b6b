package jp.co.belvevo.rewardsdk.android.bean;

/**
 * a Entity of advertiser.
 */
public class Advertiser {
	
	/** The program code for advertiser. */
	private String programCode;
	
	/** The url scheme of advertiser. */
	private String urlScheme;
	
	/** The package name of advertiser. */
	private String packageName;
	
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
	
	/**
	 * @return the urlScheme
	 */
	public String getUrlScheme() {
		return urlScheme;
	}
	
	/**
	 * @param urlScheme the urlScheme to set
	 */
	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}
	
	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}
	
	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * Convert to string value.
	 * 
	 * @return the string value.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("(");
		builder.append(this.programCode);
		builder.append(",");
		builder.append(this.urlScheme);
		builder.append(",");
		builder.append(this.packageName);
		builder.append(")");
		
		return builder.toString();
	}
	
}
