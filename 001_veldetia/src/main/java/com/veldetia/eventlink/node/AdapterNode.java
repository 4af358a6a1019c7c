package com.veldetia.eventlink.node;

import com.veldetia.eventlink.core.Nodebase;
import com.veldetia.mc.common.EventRecordImpl;
import com.veldetia.mc.common.FieldImpl;
import com.veldetia.mc.node.Application;
import com.veldetia.mc.node.AuditContainer.AuditState;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.Field;
import com.veldetia.mc.node.FieldValue;
import com.veldetia.mc.node.Record;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static facade for CCP Nodebase-based nodes. The node callbacks are
 * delegated to the current AdapterNodeSingleton.
 */

public class AdapterNode {

	/**
	 * Replaced by a fresh instance in init(), so callbacks made before init() go to this
	 * placeholder.
	 */
	private static AdapterNodeSingleton adapterSingleton = new AdapterNodeSingleton();
	
	private static final Logger logger = Logger.getLogger(AdapterNode.class.getCanonicalName());
	
	/**
	 * Initializes the node and the base class
	 */
	public static void init() {
		try {
			// The Nodebase calls below are native; without this library every one of them fails
			// with UnsatisfiedLinkError.
			System.loadLibrary("nodebase_java");
		} catch (UnsatisfiedLinkError ex) {
			throw new RuntimeException("Could not load library: " + ex);
		}
		// A new singleton on each init() drops any application set earlier through
		// setApplication().
		adapterSingleton = new AdapterNodeSingleton();
    	adapterSingleton.init();
	}
	
	/**
	 * Processes a single record from the input link.
	 */
	public static void process() {
		adapterSingleton.process();
	}

	/**
	 * Indicates successful processing of a transaction
	 */
	public static void commit() {
		adapterSingleton.commit();
	}

	/**
	 * Indicates failed processing of a transaction
	 */
	public static void rollback() {
		adapterSingleton.rollback();
	}
	
	/**
	 * Sends generated records to output links
	 */
	public static void flush() {
		adapterSingleton.flush();
	}
	
	/**
	 * Called if an interrupt request with message parameter control is received by the node
	 */
	public static void control() {
		adapterSingleton.control();
	}
	
	/**
	 * Called when the Transaction interval passes (if interval is configured to a non-zero value)
	 */
	public static void schedule() {
		adapterSingleton.schedule();
	}
	
	/**
	 * Called when the input link signals the end of the current data batch
	 */
	public static void end() {
		adapterSingleton.end();
	}
	
	/**
	 * Called at intervals specified by the tick handler in the CCP MC
	 */
	public static void timer() {
		adapterSingleton.timer();
	}	
	
	/**
	 * Called when a pause request is received from the CCP Event Manager.
	 */
	public static void pause() {
		adapterSingleton.pause();
	}
	
	/**
	 * Called when a session ends and operations can be committed.
	 */
	public static void request() {
		adapterSingleton.request();
	}	
	
	/**
	 * Called when a resume request is received from the CCP Event Manager.
	 */
	public static void resume() {
		adapterSingleton.resume();
	}
		
	/**
	 * Decodes the current record on the input link, and adds the fields to the list.
	 */
	public static void decode(List<Field> fields) {
		
		// Walks the fields of the current input level until i_next reports no more; nested levels
		// are reached through recursion.
		while (Nodebase.i_next("")==1) { // for each field on the input record
			String key = Nodebase.i_get_field_name();
			if (logger.isLoggable(Level.FINEST)) logger.finest("Decoding field: " +key);
			// Blocks carry sub-fields instead of a value, so they are decoded by entering the
			// block rather than reading a string.
			boolean block = Nodebase.i_is_block("")==1; 
			FieldImpl impl = new FieldImpl(key);
			if (block) {
				if (logger.isLoggable(Level.FINEST)) logger.finest("Field " +key+ " is a block. Adding block.");
				impl.markAsBlock();
				
				// Enter and exit must pair around the recursive call so the cursor returns to the
				// parent level for the next i_next.
				Nodebase.i_enter();
				decode(impl.getFields());
				Nodebase.i_exit();
				
			} else {
				String value = Nodebase.i_get_field("");
				impl.setValue(value);
				
				if (logger.isLoggable(Level.FINEST)) logger.finest("Adding field " +key+ " value " +value);
			}
			if (logger.isLoggable(Level.FINEST)) logger.finest("End of field " +key);
			// The field is added after its sub-fields are filled, so the list keeps input order at
			// each level.
			fields.add(impl); // add as a sub-field
		}
		
	}
	
	/**
	 * Encodes the fields in the supplied list on the current output record.
	 */
	public static void encode(List<Field> fields) {
		
		for (Field f : fields) {
			String name = f.getName();
			if (logger.isLoggable(Level.FINEST)) logger.finest("Encoding field: " +name);
			if (f.isBlock()) {
				if (logger.isLoggable(Level.FINEST)) logger.finest("Field " +name+ " is a block. Adding block.");
				// The block is added and closed at the current level before entering it, so its
				// sub-fields land inside it.
				Nodebase.o_add_block(name);
				Nodebase.o_end();
				Nodebase.o_enter();
				encode(f.getFields());
				Nodebase.o_exit();

			} else {
				String val = f.getValue();
				// Null values are written as empty strings; a null and an empty value read back
				// the same after decoding.
				if (val==null) val = "";
				Nodebase.o_add_field(name, val);
				if (logger.isLoggable(Level.FINEST)) logger.finest("Adding field " +name+ " value " +val);
			}
			if (logger.isLoggable(Level.FINEST)) logger.finest("End of field " +name);
		}
		
	}

	/**
	 * Updates the audit64 values with the given EventRecord.
	 */
	static void updateAudit(EventRecord er) {
		AuditState outputState = ((EventRecordImpl)er).getOutputAuditState();
		AuditState inputState  = ((EventRecordImpl)er).getInputAuditState();

		// DONE on either side means the record was already counted, so no counter is touched and
		// no update is sent.
		if (outputState == AuditState.DONE || inputState == AuditState.DONE)
			return;
		
		// Each non-default state adds one to exactly one output counter; MERGED is counted as
		// reduced.
		if (outputState != AuditState.DEFAULT) {
			if (outputState == AuditState.OUT) {
				Nodebase.audit64_out(1);
			} else if (outputState == AuditState.FILTERED) {
				Nodebase.audit64_filtered(1);
			} else if (outputState == AuditState.MERGED) {
				Nodebase.audit64_reduced(1);
			} else if (outputState == AuditState.DUPLICATED) {
				Nodebase.audit64_duplicated(1);
			} else if (outputState == AuditState.STORED) {
				Nodebase.audit64_stored(1);
			} else if (outputState == AuditState.REJECTED) {
				Nodebase.audit64_rejected(1);
			}
		}
		if (inputState != AuditState.DEFAULT) {
			if (inputState == AuditState.CREATED) {
				Nodebase.audit64_created(1);
			} else if (inputState == AuditState.IN) {
				Nodebase.audit64_in(1);
			} else if (inputState == AuditState.RETRIEVED) {
				Nodebase.audit64_retrieved(1);
			}
		}
		
		// The update is sent only when at least one counter could have changed; a record with both
		// states DEFAULT sends nothing.
		if (outputState != AuditState.DEFAULT || inputState != AuditState.DEFAULT) {
			Nodebase.audit_update();
		}		
	}		

	/**
	 * Sets the output record metadata according to the supplied output record.
	 */
	static void setOutputRecordMetadata(Record src, String linkName) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Setting output record metadata with values: ");
			logger.fine("Input id:" +src.getInputId());
			logger.fine("Input link:" +src.getInputLink());
			logger.fine("Input type:" +src.getInputType());
			logger.fine("Output id: " +src.getOutputId());
			logger.fine("Output type: " +src.getOutputType());
			logger.fine("Additional key: " +src.getAdditionalKey());
			logger.fine("Source id: " +src.getSourceId());
			logger.fine("Original filename : " +src.getOriginalFilename());
			logger.fine("Output link name : " + linkName);
		}	
		
		// An output id is generated only when both the record's output id and the link name are
		// non-empty.
		if(canOutputIDBeSet(src, linkName)) {
			if (logger.isLoggable(Level.FINE)) logger.fine("Output ID will be generated for link name: " + linkName);
			Nodebase.audit_out_id(linkName);		
		}
		if(src.getInputId()!=null) Nodebase.audit_in_id(src.getInputId());
	
		// Null metadata is passed down as empty strings, so the previous record's values are
		// overwritten rather than kept.
		Nodebase.audit_in_type(src.getInputType()!=null?src.getInputType():"");
		Nodebase.audit_out_type(src.getOutputType()!=null?src.getOutputType():"");
		Nodebase.o_set_source_id(src.getSourceId()!=null?src.getSourceId():"");
		Nodebase.audit_addkey(src.getAdditionalKey()!=null?src.getAdditionalKey():"");
	
		// Compared by identity against the shared NULL_VALUE marker; any other value is written as
		// UTF-8.
		if(src.getOriginalFilename() != FieldValue.NULL_VALUE)
			Nodebase.o_set_filename(src.getOriginalFilename().asUtf8String());
		
	}
	
	private static boolean canOutputIDBeSet(Record src, String linkName) {
		if(src.getOutputId() != null && !src.getOutputId().equals("")  && linkName != null && !linkName.equals(""))
			return true;
		return false;
	}
	
	/**
	 * Set the node implementation behind the facade.
	 */
	static void setApplication(Application app) {
		adapterSingleton.setApplication(app);
	}
		
}
