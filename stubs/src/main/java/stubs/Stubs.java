/*
 * Starts the stand-ins for every host that cbtspdirector calls, at the addresses that the
 * service's application.properties names: MongoDB (mongo-java-server, in memory), SocialCar, OTP,
 * trip tracking and the agreement ledger. They keep their data in memory.
 */
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class Stubs {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "src/main/resources/application.properties"))) {
            settings.load(in);
        }
        URI mongo = URI.create(settings.getProperty("spring.data.mongodb.uri"));
        new MongoServer(new MemoryBackend()).bind(mongo.getHost(), mongo.getPort());
        System.out.println("MongoDB stand-in on " + mongo.getHost() + ":" + mongo.getPort());
        SocialCarStub.start(settings);
        OtpStub.start(settings);
        TripTrackingStub.start(settings);
        LedgerStub.start(settings);
        Http.startAll();
        System.out.println("Stand-ins started");
    }
}
