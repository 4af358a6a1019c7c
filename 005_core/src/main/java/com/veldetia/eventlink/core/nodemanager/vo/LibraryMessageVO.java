/*
 * Maps one message of a library version, keyed by version and message key. Each message carries a
 * one-character type, the message text and an optional explanation. toString formats the key, type
 * and text as plain lines.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_LIBRARY_MESSAGES")
public class LibraryMessageVO implements Serializable
{

   @EmbeddedId
   @AttributeOverrides(
   { @AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", precision = 22, scale = 0)), @AttributeOverride(name = "key", column = @Column(name = "KEY", length = 20, nullable = false)) })
   private LibraryMessageId id;

   @Column(name = "TYPE", length = 1, nullable = false)
   private char type;
   @Column(name = "MESSAGE", length = 2000, nullable = false)
   private String message;
   /**
    * Unlike MESSAGE, this column is nullable, so getExplanation may return null.
    */
   @Column(name = "EXPLANATION", length = 2000, nullable = true)
   private String explanation;


   public LibraryMessageVO()
   {}


   public char getType()
   {
      return type;
   }

   public String getMessage()
   {
      return message;
   }

   public String getExplanation()
   {
      return explanation;
   }


   public LibraryMessageId getLibraryMessageId()
   {
      return id;
   }


   public void setLibraryMessageId(LibraryMessageId id)
   {
      this.id = id;
   }


   public void setType(char type)
   {
      this.type = type;
   }


   public void setMessage(String message)
   {
      this.message = message;
   }


   public void setExplanation(String explanation)
   {
      this.explanation = explanation;
   }

   @Override
   public String toString()
   {
      // Puts the key, type and message on separate lines and ends with a blank line. The
      // explanation is left out, and a null id throws NullPointerException here.
      return id.getKey() + "\n" + type + "\n" + message + "\n\n";
   }
}
