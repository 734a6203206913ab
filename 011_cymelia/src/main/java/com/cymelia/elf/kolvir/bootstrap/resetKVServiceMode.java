/*
 * Command-line tool that parses the XML file named by its single argument, sets the root element's
 * mode attribute to install and writes the document back to the same path. Any failure is printed,
 * and the process still exits with status 0.
 */
package com.cymelia.elf.kolvir.bootstrap;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class resetKVServiceMode
{

	private void runTest(String[] args)
	{
		try
		{
			if (args.length != 1)
			{
				System.out.println("Usage: resetKVServiceMode < file name>");
				return;
			}

			Document configDoc = JDOMUtil.jdomParse(new File(args[0]));

			Element eStore = configDoc.getRootElement();

			eStore.setAttribute("mode", "install");

			JDOMUtil.jdomToFile(configDoc, args[0], true);
			
		}

		catch (Exception e)
		{
			System.out.println("Caught this exception trying to reset 'KVServices': ");
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		resetKVServiceMode t = new resetKVServiceMode();
		t.runTest(args);
		System.exit(0);
	}
}
