package com.cymelia.docushare.jdbc.oracle;

/**
 * Growable pool of OracleInternalParameter objects, reused across executions to avoid reallocating
 * them.
 */
public class OracleInternalParameterSet
{

	private static String footprint = "$Revision:   1.5.1.0  $";

	public OracleInternalParameter paramSet[] = null;

	private int m_numParams;

	static final int PARAM_ELEMENT_GROWTH_SIZE = 5;



	/**
	 * Keeps the array and objects so later calls reuse them.
	 */
	public void reset()
	{
		m_numParams = 0;
	}


	public OracleInternalParameter getAvailableParameter()
	{
		OracleInternalParameter param = null;

		if (paramSet == null)
		{
			paramSet = new OracleInternalParameter[OracleInternalParameterSet.PARAM_ELEMENT_GROWTH_SIZE];
			param = new OracleInternalParameter();
		}
		else if (m_numParams >= paramSet.length)
		{
			// Run out of parameters. Grow the array of parameters
			// and create a new parameter

			growParamArray();
			param = new OracleInternalParameter();
		}
		else
		{
			// Reuse a previously created parameter if there is one
			param = paramSet[m_numParams];

			// A reused parameter keeps its earlier settings except the stream-backed value, so
			// callers must set everything else again.
			if (param == null)
				param = new OracleInternalParameter();
			else
				param.m_baseParameter = null;
		}

		// Store the parameter in our internal array
		paramSet[m_numParams++] = param;

		return param;
	}


	public boolean isEmpty()
	{
		if (paramSet == null || m_numParams == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public void growParamArray()
	{
		if (paramSet == null)
		{
			paramSet = new OracleInternalParameter[OracleInternalParameterSet.PARAM_ELEMENT_GROWTH_SIZE];
		}
		else
		{
			// Grow the parameter list.
			OracleInternalParameter newSet[] =
				new OracleInternalParameter[m_numParams + OracleInternalParameterSet.PARAM_ELEMENT_GROWTH_SIZE];

			for (int index = 0; index < m_numParams; index++)
			{
				newSet[index] = paramSet[index];
			}
			paramSet = newSet;
		}
	}


	public int getNumParams()
	{
		if (paramSet == null)
			return 0;

		return m_numParams;
	}


}
