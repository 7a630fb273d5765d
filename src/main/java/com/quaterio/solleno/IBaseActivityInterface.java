/*
 * Declares two setup methods, initialize and setAction, that activities implement; both may throw.
 */
package com.quaterio.solleno;

/** 
 * Base activity interface 
 *
 */
public interface IBaseActivityInterface{
	public void initialize() throws Exception;
	public void setAction() throws Exception;
}
