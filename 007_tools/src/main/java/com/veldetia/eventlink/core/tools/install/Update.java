/*
 * Interactive update of an existing installation. It loads both the global and the host
 * parameters, then shows each set in turn and asks whether to change it. Each set that is
 * re-entered and saved also queues a reconfiguration order through DBOrderLoader for the system to
 * act on. The global set is handled before the host set. A DBException or ToolException is printed
 * and ends the run early, which skips the later steps and the closing message.
 */
package com.veldetia.eventlink.core.tools.install;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Question;
import com.veldetia.eventlink.core.tools.dblib.DBOrderLoader;
import com.veldetia.eventlink.core.tools.dblib.structs.DBOrder;
import com.veldetia.eventlink.core.tools.misc.ToolException;

public class Update{
	
	private DatabaseParameters dbParams;
	private Question question;
	
	public Update(DatabaseParameters dbParams){
		this.dbParams = dbParams;
	}
	
	public void run(){
		question = new Question();
		GlobalParameters globalParams = new GlobalParameters(false);
		HostParameters hostParams = new HostParameters(dbParams.hostName);
		try{
			globalParams.loadParameters();
			hostParams.loadParameters();
			globalParams.printParameters();
			// The same prompt key is reused for both sets, with "n" given as the default answer.
			if(question.askBoolean("INSTALLMSG000022", "n")){
				globalParams.askParameters();
				globalParams.saveParameters();
				// add reconfiguration order to the database;
				DBOrderLoader loader = new DBOrderLoader();
				DBOrder order = new DBOrder();
				order.type = "RECONFIGURE_SYSTEMCONFIG";
				order.user = System.getProperty("user.name");
				loader.addOrder(order);
			}
			hostParams.printParameters();
			if(question.askBoolean("INSTALLMSG000022", "n")){
				// The old port values are captured before askParameters replaces the host data, so
				// the order can record which kind of port change happened.
				int prevPortServerPort = hostParams.getHostData().getPort();
				int prevPortRangeMin = hostParams.getHostData().getPortRangeMin();
				int prevPortRangeMax = hostParams.getHostData().getPortRangeMax();
				hostParams.askParameters();
				hostParams.saveParameters();
				// add reconfiguration order to the database;
				DBOrderLoader loader = new DBOrderLoader();
				DBOrder order = new DBOrder();
				order.type = "RECONFIGURE_HOSTPORTS";
				order.user = System.getProperty("user.name");
				order.parameter1 = dbParams.hostName;
				// A changed server port wins even if the range also changed. For example, port
				// 5000 to 5001 with the range unchanged gives PORTSERVER_PORT. If nothing differs,
				// parameter2 is left unset but the order is still added.
				if(prevPortServerPort != hostParams.getHostData().getPort()){
					order.parameter2 = "PORTSERVER_PORT";
				} else if(prevPortRangeMin != hostParams.getHostData().getPortRangeMin() || prevPortRangeMax != hostParams.getHostData().getPortRangeMax() ){
					order.parameter2 = "PORT_RANGE";
				}
				loader.addOrder(order);
			}
			System.out.println(ELMessage.getMessage("INSTALLMSG000234"));
		} catch (DBException e) {
			System.out.println(e);
		} catch (ToolException e) {
			System.out.println(e);
		}
	}

}
