package com.cymelia.docushare.elf.cli.impl;

import com.cymelia.docushare.common.impl.IdolToolImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * A class used to set up IDOL operations.
 *
 */
public class IdolSetup {

	private static String idolhome = null; 
	private static String dshome = null;
	private static IdolToolImpl idoltool = null;

	/* This variable, if set to 'true', will print the current time before every
	 * log message.
	 */
	private static boolean timing = true;

	/* This 'log' variable is used to log messages.
	 */
	protected static Logger log = Logger.getLogger(IdolSetup.class);

	/* constructor.
	 */
	public IdolSetup() throws Exception
	{
		// The absolute path of "." ends in a dot; removing that last char gives the working
		// directory, and its parent is taken as dshome.
		File f = new File( "." );
		String p1 = f.getAbsolutePath();
		String p2 = p1.substring( 0, p1.length() - 1 );
		File f2 = new File( p2 );
		dshome = f2.getParent();
		idolhome = dshome + File.separator + "IDOLServer";
		
		idoltool = new IdolToolImpl( idolhome );
	}
	
	/**
	 * read a config file (passed to this application) and execute 
	 * the commands in the config file.
	 */
	public void run( String configname ) throws Exception
	{
		if ( configname == null || configname.length() == 0 )
		{
			log.error( "Invalid parameter." );
			return;
		}
		
		// configname may be the config file name without the path, or 
		// a fully qualified path.  Assume default location
		// (dshome + '/config') first.
		String configpath = null;
		
		// A bare name is looked up in dshome/config first; the argument as given is only the
		// fallback.
		configpath = dshome + File.separator + "config" + File.separator + configname;
		File cf = new File( configpath );
		if ( !cf.exists() )
		{
			configpath = configname;
			cf = new File( configpath );
			if ( !cf.exists() )
			{
				log.error( "Cannot find the config file." );
				return;
			}
		}
		
		BufferedReader in = null;
		try
		{
			in = new BufferedReader( new FileReader( configpath ) );
						
			String line = null;
			
			while ( ( line = in.readLine() ) != null )
			{
				line = line.trim();
				if ( line.length() == 0 ) continue;
				if ( ! ( line.startsWith( "//" ) ) )
				{
					String server = getServerNameFromArg( line );
					// With several instances, a line aimed at the "idol" server runs once as
					// written and then once for every content server, with the server word
					// replaced.
					if ( idoltool.instances > 1 && server != null && server.equals( "idol" ) )
					{
						idoltool.processCommand( line );
						Map cmap = idoltool.getContentServers();
						Set keys = cmap.keySet();
						Iterator it = keys.iterator();
						while( it.hasNext() )
						{
							Map map = (Map) cmap.get( ( String ) it.next() );
							String cname = ( String ) map.get( "name" );
							// skip 'content' server, since we already 
							// 'assume' it has already been processed.
							if ( cname.equals( "content" ) )
								continue;
							String modline = setServerNameToArg( cname, line );
							idoltool.processCommand( modline );
						}
					}
					else
					{
						idoltool.processCommand( line );
					}
				}
			}

			logit( "Done." );	
		}
		catch( Exception e )
		{
			logit( "Error: " + e + ": " + e.getMessage() );
		}
	}
	
	// returns the second word of the line (the server name),
	//   or null if there is none.
	private String getServerNameFromArg( String line )
	{
		
		if ( line == null || line.length() == 0 )
			return null;
		
		int x = line.indexOf( " " );
		if ( x == -1 )
			return null;
		
		int y = line.indexOf( " ", x + 1 );
		if ( y == -1 )
			return line.substring( x + 1 );
		
		return line.substring( x + 1, y );
		
	}
	
	/**
	 * Replaces the second word: ("s2", "cmd idol x y") gives "cmd s2 x y"; a line with no space
	 * comes back unchanged.
	 */
	private String setServerNameToArg( String servername, String line )
	{
		if ( line == null || line.length() == 0 )
			return line;
		
		int x = line.indexOf( " " );
		if ( x == -1 )
			return line;
		
		String command = line.substring( 0, x );
		int y = line.indexOf( " ", x + 1 );
		if ( y == -1 )
			return command + " " + servername;
		
		return command + " " + servername + line.substring( y );
	}
	
	private String getCommand( String str )
	{
		
		if ( str == null || str.length() == 0 )
			return null;
		str = str.trim();
		int x = str.indexOf( " " );
		if ( x == -1 )
			return str;
		
		return str.substring( 0, x );
	}
	
	public static void logit( String msg )
	{
		if ( timing )
		{
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd HH:mm:ss:SSS" );
			// A fresh SimpleDateFormat on each call, since that class is not thread-safe.
			log.info( sdf.format( new Date() ) + ":  " + msg + "\n" );
		}
		else
			log.info( "  " + msg + "\n" );
	}
	
	
	/**
	 * main method for the IdolSetup class.  Accepts the name of a config 
	 * file (if it is not in the config directory, then pass the 
	 * fully qualified name of the file) and executes the IDOL setup commands
	 * in that file.
	 */
	public static void main( String args[] )
	{
		try
		{
			// A bare %m layout prints only the message, so logit adds its own timestamp and line
			// break.
			BasicConfigurator.configure( new ConsoleAppender( new PatternLayout( "%m" ) ) );
			// Exactly one argument is required; any help spelling prints the usage and exits.
			if ( args.length != 1 || 
					args[ 0 ].equals( "help" ) ||
					args[ 0 ].equals( "h" ) ||
					args[ 0 ].equals( "-h" ) || 
					args[ 0 ].equals( "-help" ) ||
					args[ 0 ].equals( "?" ) )
			{
				logit( "Usage: idolsetup <configname>" );
				System.exit( 0 );
			}
			else
			{	
				String config = args[ 0 ];
				IdolSetup tool = new IdolSetup();
				tool.run( config );
			}
		
		}
		catch( Exception e )
		{
			System.out.println( "Exception: " + e );
			e.printStackTrace();
		}
		
		System.exit( 0 );
		
	}
}
