// Stand-in for the maker's gr.belbefen.tools logging library, which this build cannot fetch:
// only what RabbitClient calls, writing through the SLF4J logger it is given.
package gr.belbefen.tools.logging;

import org.slf4j.Logger;

public class LoggerService {
    private final Logger logger;

    public LoggerService(Logger logger) {
        this.logger = logger;
    }

    public void debug(String message) {
        this.logger.debug(message);
    }
}
