/*
 * Names Spring's TransactionDefinition as a local type without adding any members.
 */
package com.veldetia.eventlink.core.nodemanager.tx;

import org.springframework.transaction.TransactionDefinition;

public interface TransactionConfig extends TransactionDefinition {
}
