/*
 * Holds one event's indicator report as thirteen read-only strings, with a public column-name
 * constant for each, such as report stage, affected population and new deaths. The class has only
 * the default constructor and no setters. A new EventIndicator therefore has every field null and
 * every getter returning null.
 */
package com.dordetia.jsoa.activity.event;

public class EventIndicator {

	/**
	 * The keys are public static but not final, so any code can reassign them. Each key pairs with
	 * the field of the same meaning; for example, STATUS is "indiSts" for status.
	 */
	public static String ID = "_id";
	public static String EVENT_ID = "eventId";
	public static String REPORT_STAGE = "indiReportStage";
	public static String AFFECTED_POPULATION = "indiAffectedPopulation";
	public static String SCOPE = "indiScope";
	public static String CURRENT_SITUATION = "indiCurrentSituation";
	public static String TAKE_MEASURES = "indiTakeMeasures";
	public static String DIFFICULTY = "indiDifficulty";
	public static String DISEASE_NUMBER = "indiNumberDisease";
	public static String NEW_DEATHS = "indiNewDeaths";
	public static String END_TIME = "indiEndTime";
	public static String SIP = "indiSip";
	public static String STATUS = "indiSts";

	private String id;
	private String eventId;
	private String reportStage;
	private String affectedPopulation;
	private String scope;
	private String currentSituation;
	private String takeMeasures;
	private String difficulty;
	private String diseaseNumber;
	private String newDeaths;
	private String endTime;
	private String sip;
	private String status;

	public String getId() {
		return id;
	}

	public String getEventId() {
		return eventId;
	}

	public String getReportStage() {
		return reportStage;
	}

	public String getAffectedPopulation() {
		return affectedPopulation;
	}

	public String getScope() {
		return scope;
	}

	public String getCurrentSituation() {
		return currentSituation;
	}

	public String getTakeMeasures() {
		return takeMeasures;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getDiseaseNumber() {
		return diseaseNumber;
	}

	public String getNewDeaths() {
		return newDeaths;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSip() {
		return sip;
	}

	public String getStatus() {
		return status;
	}
}
