package com.valretix.adutil.parser;

/**
 * The server addresses part of the aggregation config. The SDK reads none of its addresses, so
 * an instance only marks that the part is present.
 */
public class ServerInfo {
}
