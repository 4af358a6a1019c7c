/*
 * Holds a parameter's flags and converts them to and from a 16-character string in which each flag
 * owns one position, holding its letter or a space. Jackson writes an instance as that string
 * through toCanonicalString.
 */
package com.veldetia.eventlink.common;

import java.util.Arrays;
import java.util.EnumSet;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonValue;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ParamFlags {

	public enum Flag {
		MANDATORY(0, 'M'),
		INST_SPECIFIC(1, 'I'),
		ENVIRONMENT(2, 'E'),
		HIDDEN(3, 'H');
		
		private final int position;
		private final char code;
		
		private Flag(int position, char code) {
			this.position = position;
			this.code = code;
		}
		
		public int getPosition() {
			return position;
		}
		
		public char getCode() {
			return code;
		}
	}
	
	private EnumSet<Flag> flags;
	
	/**
	 * These two constants are shared instances; no method here changes their sets.
	 */
	public static final ParamFlags NONE = new ParamFlags();
	public static final ParamFlags HIDDEN = new ParamFlags(Flag.HIDDEN);

	private ParamFlags() {
		flags = EnumSet.noneOf(Flag.class);
	}
	
	public ParamFlags(Flag firstFlag, Flag... otherFlags) {
		flags = EnumSet.of(firstFlag, otherFlags);
	}
	
	/**
	 * Stores the given set without copying it, so the caller's later changes show through.
	 */
	public ParamFlags(EnumSet<Flag> flags) {
		this.flags = flags;
	}

	public ParamFlags(String flagsStr) {
		if (flagsStr == null) {
			throw new IllegalArgumentException("Parameter flags must be a string of 16 chars, was null.");
		}
		if (flagsStr.length() != 16) {
			throw new IllegalArgumentException(String.format("Parameter flags must be a string of 16 chars, was '%s'.", flagsStr));
		}
		flags = EnumSet.noneOf(Flag.class);
		// Only slots 0 to 3 are checked and the other twelve are never read. Example: "M  H"
		// followed by twelve spaces gives {MANDATORY, HIDDEN}, while an 'X' at slot 0 throws.
		for (Flag f: Flag.values()) {
			if (flagsStr.charAt(f.getPosition()) == f.getCode()) {
				flags.add(f);
			} else if (flagsStr.charAt(f.getPosition()) != ' ') {
				throw new IllegalArgumentException(String.format("Invalid parameter flag code '%s' at position %s. Expected '%s' or ' '", 
						flagsStr.charAt(f.getPosition()), f.getPosition(), f.getCode()));
			}
			
		}
	}
	
	@JsonValue
	public String toCanonicalString() {
		// Unused slots stay spaces, so the output is always 16 characters long and parses back to
		// the same flags.
		char flagsChars[] = new char[16];
		Arrays.fill(flagsChars, ' ');
		for (Flag f : Flag.values()) {
            if (flags.contains(f)) {
				flagsChars[f.position] = f.code;
            }
		}
		return new String(flagsChars);
	}
	
	public boolean isEnvironment() {
		return flags.contains(Flag.ENVIRONMENT);
	}
	
	public boolean isHidden() {
		return flags.contains(Flag.HIDDEN);
	}
	
	public boolean isInstallationSpecific() {
		return flags.contains(Flag.INST_SPECIFIC);
	}
	
	public boolean isMandatory() {
		return flags.contains(Flag.MANDATORY);
	}
	
}
