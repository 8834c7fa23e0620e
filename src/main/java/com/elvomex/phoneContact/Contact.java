package com.elvomex.phoneContact;

/** A phone contact: display name and number. */
public class Contact {
	public String name;
	public String number;
}
