/*
 * Holds the header name used to carry the tenant on messages.
 */
package gr.belbefen.rabbitmq;

public final class IntegrationEventMessageConstants {
	public static final String TENANT = "x-tenant";
}
