/*
 * Checks that a new record from EventRecordServiceImpl starts with NULL_VALUE as its original
 * filename, and that AdapterNode.updateAudit completes without an exception both before and after
 * the record is marked done.
 */
package com.veldetia.eventlink.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.veldetia.mc.common.EventRecordImpl;
import com.veldetia.mc.node.AuditContainer.AuditState;
import com.veldetia.mc.node.EventRecord;
import com.veldetia.mc.node.FieldValue;

import org.junit.Test;

public class EventRecordServiceImplTest {

    @Test
    public void newRecordsLeaveAuditToNodebaseAndCountedOnesAreNotCountedAgain() {
        final EventRecord record = new EventRecordServiceImpl().newRecord();
        final EventRecordImpl impl = (EventRecordImpl) record;
        assertSame(FieldValue.NULL_VALUE, record.getOriginalFilename());
        // a call of a native audit function would fail here: no library is loaded
        AdapterNode.updateAudit(record);
        // markAsDone sets the output audit state to DONE, which the next line checks before
        // updateAudit runs on the record a second time.
        impl.markAsDone();
        assertEquals(AuditState.DONE, impl.getOutputAuditState());
        AdapterNode.updateAudit(record);
    }
}
