/*
 * Declares user operations: list, lookup by id, name or email, create, update by id, and delete.
 */
package it.pelrebex.cbtspdirector.services;

import it.pelrebex.cbtspdirector.domain.User;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface UserService {

    List<User> getList();

    User getById(String id);

    User getByName(String name);

    User getByEmail(String email);

    User create(User user);

    User update(String id, User user);

    void delete(String id);

}
