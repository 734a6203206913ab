package com.cymelia.elf.kolvir.dbc.impl;

/**
 *  Commands sent to the connection pool manager.
 */
enum ConnectionPoolCommand
{
    /** pause making new connections **/
    PAUSE,
    /** resume making new connections **/
    RESUME,
    /** a request for a connection **/
    REQUEST_CONNECTION,
    /** notice of a doomed connection **/
    DOOMED_CONNECTION
}
