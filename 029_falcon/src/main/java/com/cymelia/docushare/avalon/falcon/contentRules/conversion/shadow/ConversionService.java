/*
 * Keeps only the injected conversions whose canAccept approves the assisted Properties, checked
 * once at construction. The type queries combine lists across those conversions. The
 * three-argument convert finds a matching converter by name, then runs the converter with that
 * name and returns its first output path.
 */
package com.cymelia.docushare.avalon.falcon.contentRules.conversion.shadow;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Service that selects the conversions accepting the given properties and runs them.
 */
public class ConversionService
{
	/**
	 * Filtered once in the constructor. Its order follows the injected Set's iteration order, and
	 * that order decides which converter wins when more than one matches.
	 */
	private ArrayList<Conversion> conversionSet;

	/**
	 * Log4j logger.
	 */
	private static Logger logger =
		Logger.getLogger("com.cymelia.docushare.avalon.falcon.contentRule.conversion.shadow.ConversionService");

	private Properties property = new Properties();

	@Inject
	public ConversionService(
		@Assisted Properties prop,
		Set<Conversion> uncheckedConversionSet)
	{
		// Must be assigned before filtering, because getConversionSet passes this field to
		// canAccept.
		property = prop;
		getConversionSet(uncheckedConversionSet);
	}

	private void getConversionSet(
		Set<Conversion> uncheckedConversionSet)
	{
		conversionSet = new ArrayList<Conversion>();
		for(Conversion c:uncheckedConversionSet)
		{
			if(c.canAccept(property))
			conversionSet.add(c);
		}
	}
	
	public ArrayList<String> getSrcRenditionTypes()
	{
		// Duplicates across conversions are kept. If one conversion throws, the exception is
		// logged and the types gathered so far are returned.
		ArrayList<String> alSrc = new ArrayList<String>();
		try
		{
			for(Conversion c:this.conversionSet)
			{
				alSrc.addAll(c.getSrcRenditionTypes());
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return alSrc;
	}

	public ArrayList<String> getDstRenditionTypes()
	{
		ArrayList<String> alDst = new ArrayList<String>();
		try
		{
			for(Conversion c:this.conversionSet)
			{
				alDst.addAll(c.getDstRenditionTypes());
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return alDst;
	}


	/**
	 * Returns the name of the first conversion that lists both renditions. It returns null when
	 * none matches or when a type query throws.
	 */
	public String getConverter(String srcRendition, String DstRendition)
	{
		try
		{
			for (Conversion c: conversionSet)
			{
				if(c.getSrcRenditionTypes().contains(srcRendition) 
						&& c.getDstRenditionTypes().contains(DstRendition))
				{
					return c.getConverterName();
				}
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The argument order differs between the two interfaces. This method takes tempDirectory
	 * second, but Conversion.convert receives it fourth, after both renditions.
	 */
	public String convert(String src, String tempDirectory, String srcRendition, String DstRendition, Properties prop) throws Exception
	{
		String converterName = this.getConverter(srcRendition, DstRendition);
		if(converterName!=null)
			return convert(src, tempDirectory, srcRendition, DstRendition, prop, converterName);
		else
			throw new Exception("No converter macthed");
	}

	public String convert(String src, String tempDirectory, String srcRendition, String DstRendition, Properties prop, String converterName) throws Exception 
	{
		if(converterName!=null)
		{
			try
			{
				for (Conversion c: conversionSet)
				{
					if(c.getConverterName().equals(converterName))
					{
						ArrayList<String> output = c.convert(src, srcRendition, DstRendition, tempDirectory, prop);
						// Only the first output path is returned. Any further outputs the
						// converter produced are ignored.
						if(!output.isEmpty())
							return output.get(0);
						else
							throw new Exception("Conversion output is empty");
					}
				}
			}
			catch (Exception e)
			{
				logger.error(e.getMessage());
				e.printStackTrace();
				// Every failure, including the empty-output exception just above, is rethrown
				// wrapped with its message kept.
				throw new Exception(e.getMessage(), e);
			}
		}
		else
			throw new Exception("No converter macthed");
		// Reached only when no accepted conversion has the given name.
		return null;
	}

}
