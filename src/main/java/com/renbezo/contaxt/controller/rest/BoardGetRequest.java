package com.renbezo.contaxt.controller.rest;

import com.renbezo.contaxt.model.Board;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Rest api wrapper for <code>GET board</code>
 */
public class BoardGetRequest extends BaseRequest<Board> {

    private Board board;

    public BoardGetRequest(Board board) {
        super(Board.class);
        this.board = board;
    }

    /**
     * Conditional GET: If-None-Match is set only when a board with an ETag was passed in. A 304
     * returns that board; any other status replaces it with the response body.
     */
    @Override public Board loadDataFromNetwork() throws Exception {
        HttpHeaders httpHeaders = getHttpHeaders();
        if (board != null && board.getETag() != null) {
            httpHeaders.setIfNoneMatch(board.getETag());
        }
        HttpEntity<?> requestEntity = new HttpEntity<>(httpHeaders);
        ResponseEntity<Board> response =
                getRestTemplate().exchange(getResourceUrl(), HttpMethod.GET, requestEntity, Board.class);
        if (response.getStatusCode().equals(HttpStatus.NOT_MODIFIED)) {
            return board;
        } else {
            board = response.getBody();
            board.setETag(response.getHeaders().getETag());
            return board;
        }
    }

    @Override
    String getResourcePath() {
        return "board";
    }
}
