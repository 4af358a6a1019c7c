/*
 * Turns a stored phase record into a phase object by matching its type string to OrderPhase.Type
 * and calling the creation method for that type. Subclasses implement the abstract creation
 * methods and so decide which concrete phase class each type yields. The caller gets the bare
 * instance returned by that method.
 */
package com.veldetia.eventlink.core.nodemanager.order;

import com.veldetia.eventlink.core.common.misc.ExcludeObfuscate;
import com.veldetia.eventlink.core.nodemanager.vo.OrderPhaseVO;

/**
 * Abstract {@link OrderPhase} factory. Contains a method for creating the phase matching a given {@link OrderPhaseVO} and
 * abstract methods which create specific instances of {@link OrderPhase}.
 * 
 * @see OrderPhase
 * @see OrderPhaseVO
 * @see OrderFactory
 */
@ExcludeObfuscate
public abstract class OrderPhaseFactory
{
	/**
	 * Manages which method to run with given {@link OrderPhaseVO}
	 * 
	 * @param orderPhaseVO
	 * @return OrderPhase
	 */
	public OrderPhase createOrderPhase(OrderPhaseVO orderPhaseVO)
	{
		// Enum.valueOf is case-sensitive and exact: "STOP_DIR" yields STOP_DIR, while "stop_dir"
		// or an unknown name throws IllegalArgumentException before any branch is tried.
		OrderPhase.Type type = OrderPhase.Type.valueOf(orderPhaseVO.getType());
		if (type == OrderPhase.Type.CHANGE_SETTING)
		{
			return createChangeSettingPhase();
		}
		else if (type == OrderPhase.Type.START_NODE)
		{
			return createStartNodePhase();
		}
		else if (type == OrderPhase.Type.STOP_NODE)
		{
			return createStopNodePhase();
		}
		else if (type == OrderPhase.Type.KILL_NODE)
		{
			return createKillNodePhase();
		}
		else if (type == OrderPhase.Type.PREPARE_NODE)
		{
			return createPrepareNodePhase();
		}
		else if (type == OrderPhase.Type.START_NODE_GROUP)
		{
			// START_NODE_GROUP is served by createPrepareNodeGroupPhase.
			return createPrepareNodeGroupPhase();
		}
		else if (type == OrderPhase.Type.WAIT_START_NODE)
		{
			return createWaitNodeStartPhase();
		}

		else if (type == OrderPhase.Type.WAIT_SENDER_STOP)
		{
			return createWaitSenderStopPhase();
		}
		else if (type == OrderPhase.Type.START_DIR)
		{
			return createStartDirPhase();
		}
		else if (type == OrderPhase.Type.STOP_DIR)
		{
			return createStopDirPhase();
		}
		else if (type == OrderPhase.Type.COPY_NODE_DATA)
		{
			return createCopyNodeDataPhase();
		}
		else if (type == OrderPhase.Type.REPROCESS)
		{
			return createReprocessPhase();
		}
		else if (type == OrderPhase.Type.RUN_SCHEDULE)
		{
			return createRunSchedulePhase();
		}
		else if (type == OrderPhase.Type.SWITCH_NODE_VERSION)
		{
			return createSwitchNodeVersionPhase();
		}
		else if (type == OrderPhase.Type.SWITCH_STREAM_VERSION)
		{
			return createSwitchStreamVersionPhase();
		}
		else if (type == OrderPhase.Type.MILESTONE)
		{
			return createMileStonePhase();
		}
		else if (type == OrderPhase.Type.RESET_TRANSPORTNODE_PORT)
		{
			return createResetTransportNodePortPhase();
		}
		else if (type == OrderPhase.Type.ACTIVATE_HIDDEN_STREAM)
		{
			return createActivateHiddenStreamPhase();
		}
		else if (type == OrderPhase.Type.WAIT_ONLINE_START)
		{
			return createWaitOnlineStartPhase();
		}
		else if (type == OrderPhase.Type.WAIT_NODE_STOP)
		{
			return createWaitNodeStopPhase();
		}
		else
		{
			// Every current Type constant has a branch above, so a newly added constant needs its
			// own branch here or callers receive null.
			return null;
		}
	}

	/**
	 * Each creation method returns a new phase of one type; setProperties and the DAO and
	 * transaction setters still have to be applied to it.
	 */
	@ExcludeObfuscate
	public abstract ChangeSettingPhase createChangeSettingPhase();

	@ExcludeObfuscate
	public abstract CopyNodeDataPhase createCopyNodeDataPhase();

	@ExcludeObfuscate
	public abstract KillNodePhase createKillNodePhase();

	@ExcludeObfuscate
	public abstract MileStonePhase createMileStonePhase();

	@ExcludeObfuscate
	public abstract PrepareNodePhase createPrepareNodePhase();

	@ExcludeObfuscate
	public abstract PrepareNodeGroupPhase createPrepareNodeGroupPhase();

	@ExcludeObfuscate
	public abstract ReprocessPhase createReprocessPhase();

	@ExcludeObfuscate
	public abstract RunSchedulePhase createRunSchedulePhase();

	@ExcludeObfuscate
	public abstract StartDirPhase createStartDirPhase();

	@ExcludeObfuscate
	public abstract StartNodePhase createStartNodePhase();

	@ExcludeObfuscate
	public abstract StopDirPhase createStopDirPhase();

	@ExcludeObfuscate
	public abstract StopNodePhase createStopNodePhase();

	@ExcludeObfuscate
	public abstract SwitchNodeVersionPhase createSwitchNodeVersionPhase();

	@ExcludeObfuscate
	public abstract SwitchStreamVersionPhase createSwitchStreamVersionPhase();

	@ExcludeObfuscate
	public abstract WaitNodeStartPhase createWaitNodeStartPhase();

	@ExcludeObfuscate
	public abstract ActivateHiddenStreamPhase createActivateHiddenStreamPhase();

	@ExcludeObfuscate
	public abstract WaitSenderStopPhase createWaitSenderStopPhase();

	@ExcludeObfuscate
	public abstract ResetTransportNodePortPhase createResetTransportNodePortPhase();

	@ExcludeObfuscate
	public abstract WaitOnlineStartPhase createWaitOnlineStartPhase();
	
	@ExcludeObfuscate
	public abstract WaitNodeStopPhase createWaitNodeStopPhase();	
}
