/*
 * Holds a parameter value together with the user who set it, when it was set and an optional
 * comment, as a JPA embeddable that Jackson reads while ignoring unknown fields. Most constructors
 * copy the parameter's metadata from a template Parameter and stamp the current time.
 */
package com.veldetia.eventlink.common;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@Embeddable
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeParam extends Parameter {
	private static final long serialVersionUID = 1L;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name="MODIFICATIONTIME", nullable=false)
    private Date modificationTime;

    @Column(name="USERCOMMENT", length=2000)
    private String userComment;

    @Column(name="USERNAME", length=30, nullable=false)
    private String username;

	/**
	 * Leaves every field unset; JPA needs a no-argument constructor.
	 */
	public NodeParam() {}

    public NodeParam(String name, String value, String username, ParamFlags flags, 
            ParamValueType valueType, String valueTypeAttribute, String description) {
        super(name, valueType, flags);
        setValue(value);
        setDescription(description);
        setValueTypeAttribute(valueTypeAttribute);
        this.username = username;
        // The time comes from the clock at construction and changes later only through
        // setModificationTime.
        modificationTime = new Date();
    }
    
    /**
     * Takes the name from the template; see the four-argument constructor for the fields that are
     * copied.
     */
    public NodeParam(Parameter cfgParam, String value, String username) {
        this(cfgParam.getName(), value, username, cfgParam);
    }
    
    /**
     * Copies flags, value type, type attribute, description, dependency settings and check regexp
     * from cfgParam, but takes name, value and user from the arguments, so cfgParam must not be
     * null.
     */
    public NodeParam(String name, String value, String userName, Parameter cfgParam) {
        this(name, value, userName, cfgParam.getParameterFlags(), cfgParam.getValueType(), 
                cfgParam.getValueTypeAttribute(), cfgParam.getDescription());
        setDependentOnParam(cfgParam.getDependentOnParam());
        setDependentValues(cfgParam.getDependentValues());
        setValueCheckRegexp(cfgParam.getValueCheckRegexp());
    }

    public NodeParam(Parameter cfgParam, String value, String username, String userComment) {
        this(cfgParam.getName(), value, username, cfgParam);
        // Set after the chained constructor has run, so it is the only field that differs from the
        // three-argument form.
        this.userComment = userComment;
    }

    public Date getModificationTime() {
		return modificationTime;
	}

	public void setModificationTime(Date modificationTime) {
		this.modificationTime = modificationTime;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
}
