package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Ticket to issue through Ticket.requestIssueTicket; OTAManager copies every field into the OTA issue_data.
 */
public class TicketIssueData extends IssueData {

	private static final long serialVersionUID = 1L;
}
