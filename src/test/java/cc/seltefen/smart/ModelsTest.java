/*
 * Parses JSON with Gson straight into the play and search models, without Robolectric, and checks
 * the derived quality list and the search getters.
 */
package cc.seltefen.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.seltefen.smart.models.play.NewInfo;
import cc.seltefen.smart.models.play.PlayInfo;
import cc.seltefen.smart.models.search.SearchResp;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

/** Job 17: the models read their JSON keys. */
public class ModelsTest {
    @Test
    public void qualitiesAreDistinctInOrderAndSearchReadsItsKeys() {
        Gson gson = new Gson();
        // Three files, with 720p appearing twice. toQualityList must keep the first occurrence of
        // each quality in file order, giving 720 then 360; the empty qualities array is not the
        // source.
        NewInfo info = gson.fromJson("{\"qualities\":[],\"isHls\":true,\"subtitles\":[],\"files\":["
                + "{\"quality\":\"720p\",\"quality_int\":720},{\"quality\":\"360p\",\"quality_int\":360},{\"quality\":\"720p\",\"quality_int\":720}]}", NewInfo.class);
        assertEquals(List.of(new PlayInfo.Quality(720, "720p"), new PlayInfo.Quality(360, "360p")), info.toQualityList());
        // A payload with no files key gives an empty list rather than failing.
        assertTrue(gson.fromJson("{\"qualities\":[],\"isHls\":false,\"subtitles\":[]}", NewInfo.class).toQualityList().isEmpty());

        // The keys nest as success, data, result, search. The snake_case fields backdrop_path,
        // original_name, release_year and vote_count are what the getters below must return.
        SearchResp search = gson.fromJson("{\"success\":true,\"data\":{\"result\":{\"search\":[{\"id\":5,\"name\":\"A\","
                + "\"backdrop_path\":\"//b\",\"original_name\":\"O\",\"poster_path_low\":\"//l\",\"release_year\":2020,"
                + "\"vote_average\":7.5,\"vote_count\":10}]}}}", SearchResp.class);
        assertEquals("//b", search.getSearchData().getResult().getSearch().get(0).getBackdropPath());
        assertEquals("O", search.getSearchData().getResult().getSearch().get(0).getOriginalName());
        assertEquals(2020, search.getSearchData().getResult().getSearch().get(0).getReleaseYear());
        assertEquals(10, search.getSearchData().getResult().getSearch().get(0).getVoteCount());
    }
}
