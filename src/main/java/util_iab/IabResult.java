package util_iab;

/**
 * Outcome of an in-app billing operation: the billing service's response code (or one of
 * IabHelper's own, below zero) and a message.
 */
public class IabResult
{
	private final int    m_response;
	private final String m_message;

	public IabResult(int response, String message)
	{
		m_response = response;
		m_message  = message;
	}

	/**
	 * Only response 0 is success. A user cancel (1) and the helper's negative codes are failures.
	 */
	public boolean isSuccess() { return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() { return "IabResult: " + m_message + " (response " + m_response + ")"; }
}
