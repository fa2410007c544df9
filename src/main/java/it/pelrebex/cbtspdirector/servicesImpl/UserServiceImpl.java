/*
 * Reads and writes users through the SocialCar REST API at the socialcar.api.users URL, using the
 * socialCarRestTemplate. Single-user calls append "/" and the id to that URL. getByName and
 * getByEmail fetch the whole list and scan it in order, returning the first exact, case-sensitive
 * match or null.
 */
package it.pelrebex.cbtspdirector.servicesImpl;

import it.pelrebex.cbtspdirector.domain.User;
import it.pelrebex.cbtspdirector.domain.wrappers.UsersCollection;
import it.pelrebex.cbtspdirector.repositories.SocialcarRepository;
import it.pelrebex.cbtspdirector.services.UserService;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class UserServiceImpl implements UserService {

    @Autowired
    @Qualifier(value = "socialCarRestTemplate")
    private RestTemplate restTemplate;

    @Autowired
    private SocialcarRepository socialcarRepository;

    @Autowired
    private Environment env;

    @Override
    public List<User> getList() {
        // The list endpoint answers with a wrapper object, and callers get only its users list.
        return restTemplate.getForObject(env.getProperty("socialcar.api.users"),
                UsersCollection.class).getUsers();
    }

    @Override
    public User getById(String id) {
        return restTemplate.getForObject(env.getProperty("socialcar.api.users")+"/"+id, User.class);
    }

    @Override
    public User getByName(String name) {
        List<User> userList = getList();

        Iterator<User> userIter = userList.iterator();

        while (userIter.hasNext()) {

            User thisUser= userIter.next();

            // The first match wins, so when several users share a name the later ones are never
            // returned.
            if( thisUser.getName().equals(name) ) {
                return thisUser;
            }

        }

        return null;
    }

    @Override
    public User getByEmail(String email) {
        List<User> userList = getList();

        Iterator<User> userIter = userList.iterator();

        while (userIter.hasNext()) {

            User thisUser= userIter.next();

            // As with names, the first user with an equal email is returned and any duplicates are
            // ignored.
            if( thisUser.getEmail().equals(email) ) {
                return thisUser;
            }

        }

        return null;
    }

    @Override
    public User create(User user) {

        return restTemplate.postForObject(env.getProperty("socialcar.api.users"),user,
                User.class);
    }

    @Override
    public User update(String id, User user) {
        // The id from the path overwrites any id in the body so the PATCH payload and URL agree;
        // this changes the caller's User object.
        user.set_id(id);
        return restTemplate.patchForObject(env.getProperty("socialcar.api.users")+"/"+id,user,
                User.class);
    }

    @Override
    public void delete(String id) {
        restTemplate.delete(env.getProperty("socialcar.api.users")+"/"+id);
    }

}
