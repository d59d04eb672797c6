/*
 * Holds 27 service names as string constants, listed alphabetically by field name. The values are
 * readable names that often contain spaces, and some differ from their field names, so code must
 * use the value and not derive it from the field name.
 */
package com.renvaro.common;

/**
 * Enumerates a list of service identifiers.
 */
public final class ServiceTypes 
{
    /**
     * Because these are compile-time constants, Java copies their values into the code that uses
     * them, so any class that uses a constant must be recompiled after its value changes.
     */
    public static final String AareonTenant = "Aareon Tenant";

    public static final String Appliances = "Appliances";

    public static final String AutomationWorker = "Automation Worker";

    public static final String Caretaker = "Caretaker";

    public static final String ClientManagement = "Client Management";

    public static final String DataWarehouse = "Data Warehouse";

    public static final String DeviceSettings = "Device Settings";

    public static final String Diary = "Diary";

    public static final String Dictionary = "Dictionary";

    public static final String Discovery = "Discovery";

    public static final String DocumentRendering = "Document Rendering";

    public static final String DocumentRepository = "Document Repository";

    /**
     * The value is "Forms Repository", not "Forms", so it does not follow from the field name.
     */
    public static final String Forms = "Forms Repository";

    /**
     * The value is "GPS" in capitals, matching the field name exactly.
     */
    public static final String GPS = "GPS";

    public static final String Identity = "Identity";

    public static final String IntegrationWorkflow = "Integration Workflow";

    public static final String Logging = "Logging";

    public static final String Messaging = "Messaging";

    public static final String Notification = "Notification";

    public static final String OutsourcedStores = "Outsourced Stores";

    public static final String ReferenceData = "Reference Data";

    public static final String Registration = "Registration";

    public static final String ReportRepository = "Report Repository";

    public static final String Schedules = "Schedules";

    public static final String ServiceManagement = "Service Management";

    public static final String TaskQueue = "Task Queue";

    /**
     * The value has a space that the field name lacks, as do most of the names made of two words.
     */
    public static final String VanStock = "Van Stock";
}
