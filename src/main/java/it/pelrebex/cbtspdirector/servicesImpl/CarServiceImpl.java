/*
 * Implements car operations as REST calls through the socialCarRestTemplate bean against the URL
 * in socialcar.api.cars. The list call unwraps a CarsCollection body, while single-car calls
 * append the id directly to that base URL.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import it.pelrebex.cbtspdirector.domain.Car;
import it.pelrebex.cbtspdirector.domain.wrappers.CarsCollection;
import it.pelrebex.cbtspdirector.services.CarService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class CarServiceImpl implements CarService {

    @Autowired
    @Qualifier("socialCarRestTemplate")
    private RestTemplate restTemplate;

    @Autowired
    private Environment env;

    @Override
    public List<Car> getList() {
        CarsCollection carsCollection = restTemplate.getForObject(
                env.getProperty("socialcar.api.cars"),
                CarsCollection.class);
        // getForObject returns null on an empty body, which would make this line throw
        // NullPointerException.
        return carsCollection.getCars();
    }

    @Override
    public Car getById(String id) {
        // The id is concatenated with no separator, so the configured base URL has to end with a
        // slash.
        return restTemplate.getForObject(
                env.getProperty("socialcar.api.cars")+id,
                Car.class);
    }

    @Override
    public Car create(Car car) {
        return restTemplate.postForObject(
                env.getProperty("socialcar.api.cars"),
                car,
                Car.class);
    }

    @Override
    public Car update(String id, Car car) {
        // Overwrites any id in the caller's car with the path id, so the PATCH body names the car
        // it targets.
        car.set_id(id);

        return restTemplate.patchForObject(
                env.getProperty("socialcar.api.cars")+id,
                car,
                Car.class);
    }

    @Override
    public void delete(String id) {
        restTemplate.delete(env.getProperty("socialcar.api.cars")+id);
    }
}
