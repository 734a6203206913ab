/*
 * Prints the local host's name and IP address from InetAddress.getLocalHost in the form "name,
 * address = ip".
 */
package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.cli.CommandException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DSHost extends DSCommand
{
    static {
        registerCommandName("dshost");
    }

    public void run () throws CommandException, DSException
    {
        InetAddress inetAddr = null;

        try {
          inetAddr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
          // A failed local host lookup becomes CommandException 1100 carrying the lookup's
          // message.
          throw new CommandException(1100, e.getMessage());
        }

        System.out.println(
          inetAddr.getHostName() +
          ", address = " +
          inetAddr.getHostAddress());
    }

}
