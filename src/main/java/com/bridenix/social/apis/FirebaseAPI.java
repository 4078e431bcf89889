/*
 * Connects a dream-journal feed to Firebase Auth and Firestore. It signs in with a Google account,
 * writes and edits dream, like and comment documents, pages through feeds, and keeps a per-user
 * bonus counter. Every operation is asynchronous, and results go to optional listener fields that
 * are null until their setters are called, so a listener must be registered before the call whose
 * result it should receive. Feed loading fans out: a page query runs first, then one more read per
 * document, and each per-document callback carries its index and the page size because these reads
 * may complete in any order. Most methods dereference getCurrentUser() directly, so they require a
 * signed-in user.
 */
package com.bridenix.social.apis;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.bridenix.social.ParseTableSelect;
import com.bridenix.social.R;
import com.bridenix.social.constants.ParseConstants;
import com.bridenix.social.datastructs.Dream;
import com.bridenix.social.datastructs.DreamComment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAPI
{
	/**
	 * Tag used for every logcat message from this class.
	 */
	private static final String LOG_TAG = "FirebaseAPI";
	
	/**
	 * Default Firestore and Auth instances, taken once per object and shared by all methods.
	 */
	private FirebaseFirestore db = FirebaseFirestore.getInstance();
	private FirebaseAuth mAuth = FirebaseAuth.getInstance();
	/**
	 * Used only to show error toasts and resolve their string resources, so it must be non-null
	 * wherever a load can fail.
	 */
	private Activity activity;

	/**
	 * Each listener field stays null until set, and every call site checks for null, so a result
	 * with no listener is silently dropped.
	 */
	private OnSignInListener onSignInListener = null;
	private OnDreamPostListener onDreamPostListener = null;
	private SocialDreamsLoadedListener socialDreamsLoadedListener = null;
	private LikedDreamLoadedListener likedDreamLoadedListener = null;
	private OnDreamLikedListener onLikedListener = null;
	private IsDreamLikedListener isDreamLikedListener = null;
	private OnCommentPostListener commentPostListener = null;
	private OnCommentsLoadedListener commentsLoadedListener = null;
	private OnDreamDeleteListener dreamDeleteListener = null;
	private OnDreamEditListener dreamEditListener = null;
	private OnBonusesLoadedListener onBonusesLoadedListener = null;
	private OnSharedToStreamListener onSharedToStreamListener = null;


	public FirebaseAPI(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Exchanges the Google ID token for a Firebase credential. On success it starts the
	 * user-document check and then reports the signed-in user; on failure it reports null.
	 */
	public void firebaseAuthWithGoogle(GoogleSignInAccount acct)
	{
		Log.d(LOG_TAG, "firebaseAuthWithGoogle:" + acct.getId());

		// Only the ID token is passed; the access-token argument is null.
		AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
		mAuth.signInWithCredential(credential)
				.addOnCompleteListener(new OnCompleteListener<AuthResult>()
				{
					@Override
					public void onComplete(@NonNull Task<AuthResult> task)
					{
						if (task.isSuccessful())
						{
							// Sign in success, update UI with the signed-in user's information
							Log.d(LOG_TAG, "signInWithCredential:success");
							FirebaseUser user = mAuth.getCurrentUser();
							// Runs asynchronously, so onSignedIn below fires before the user
							// document is confirmed or created.
							checkUserTableCreated(user);
							if (onSignInListener != null) onSignInListener.onSignedIn(user);
						} else
						{
							// If sign in fails, report a null user to the listener.
							Log.w(LOG_TAG, "signInWithCredential:failure", task.getException());
							if (onSignInListener != null) onSignInListener.onSignedIn(null);
						}
					}
				});
	}

	/**
	 * Reads the user document keyed by uid and creates default values only when the read succeeds
	 * and the document is absent. A failed read just logs and creates nothing.
	 */
	private void checkUserTableCreated(FirebaseUser user)
	{
		DocumentReference docRef = db.collection(ParseTableSelect.getUserTable()).document(user.getUid());
		docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
		{
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task)
			{
				if (task.isSuccessful())
				{
					DocumentSnapshot document = task.getResult();
					if (document.exists())
					{
						Log.d(LOG_TAG, "DocumentSnapshot data: " + document.getData());
					} else
					{
						Log.d(LOG_TAG, "No such document");
						createUserTable();
					}
				} else
				{
					Log.d(LOG_TAG, "get failed with ", task.getException());
				}
			}
		});
	}

	/**
	 * The document stores the author's display name and uid. createdAt is a server timestamp, so
	 * feed ordering follows the server clock. likes starts at 0 so incrementLikesCount has a
	 * number to read.
	 */
	public void createNewDream(final Dream dream)
	{
		Map<String, Object> newDream = new HashMap<>();
		newDream.put("user", mAuth.getCurrentUser().getDisplayName());
		newDream.put("userId", mAuth.getCurrentUser().getUid());
		newDream.put("createdAt", FieldValue.serverTimestamp());
		newDream.put("dream", dream.getFullDream());
		newDream.put("shared", dream.isShared());
		newDream.put("isLucidDream", dream.isLucidDream());
		newDream.put("isIncognito", dream.isIncognito());
		newDream.put("likes", 0);

		db.collection(ParseTableSelect.getDreamTable()).add(newDream)
				.addOnSuccessListener(new OnSuccessListener<DocumentReference>()
				{
					@Override
					public void onSuccess(DocumentReference documentReference)
					{
						// Only shared dreams earn a bonus point; deleteDream takes the same point
						// back for shared dreams.
						if (dream.isShared()) bonusToUser(1);
						// The listener receives the caller's Dream object, not the written
						// document, so it carries no new document ID.
						if (onDreamPostListener != null) onDreamPostListener.onDreamPosted(dream);
						Log.d(LOG_TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						// A null dream signals that the write failed.
						if (onDreamPostListener != null) onDreamPostListener.onDreamPosted(null);
						Log.w(LOG_TAG, "Error adding document", e);
					}
				});
	}

	/**
	 * With liked set, it pages through the current user's like documents and resolves each one to
	 * its dream. Otherwise it delegates to retrieveDreams. The liked branch uses likedDream as the
	 * cursor for older pages and firstDream for newer ones.
	 */
	public void loadDreams(Date lastDream, int endlessMode, Date firstDream, final boolean onlyNewDreams,  boolean liked, Date likedDream)
	{
		Log.d(LOG_TAG, "loadDreams: lastDream = " + lastDream + ", type = " + endlessMode + ", firstDream = " + firstDream
				+ ", onlyNewDreams = " + onlyNewDreams + ", onlyLiked = " + liked);
		if (liked)
		{
			Query queryForLiked = null;

			// Older page: likes strictly before likedDream. With likedDream null and onlyNewDreams
			// false, no query is built.
			if (!onlyNewDreams && likedDream != null)
			{
				// On descending createdAt, startAfter skips the cursor entry and everything newer,
				// and the whereLessThanOrEqualTo filter restates that bound. Likes are matched by
				// the user's uid.
				queryForLiked = db.collection(ParseTableSelect.getLikeTable())
						.orderBy("createdAt", Query.Direction.DESCENDING)
						.startAfter(likedDream)
						.whereLessThanOrEqualTo("createdAt", likedDream)
						.whereEqualTo("user", FirebaseAuth.getInstance().getCurrentUser().getUid())
						.limit(ParseConstants.SOCIAL_LOADING_LIMIT);

			} else if (onlyNewDreams)
			{
				// Newer than firstDream, still newest first and capped at the limit. If more new
				// likes exist than the limit, only the newest ones come back.
				queryForLiked = db.collection(ParseTableSelect.getLikeTable())
						.orderBy("createdAt", Query.Direction.DESCENDING)
						.whereGreaterThan("createdAt", firstDream)
						.whereEqualTo("user", FirebaseAuth.getInstance().getCurrentUser().getUid())
						.limit(ParseConstants.SOCIAL_LOADING_LIMIT);
			}

			// When no branch built a query, the method returns without any callback.
			if (queryForLiked != null)
			{
			queryForLiked.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<QuerySnapshot> task)
				{
					if (task.isSuccessful())
					{
						for (int i = 0; i < task.getResult().size(); i++)
						{
							DocumentSnapshot likeDocument = task.getResult().getDocuments().get(i);
							String dreamId = likeDocument.getString("dream");
							Log.d(LOG_TAG, "Liked dream " + i + " => " + dreamId);
							// Reports each like's timestamp, the same kind of value this method
							// takes as likedDream for the next older page.
							if (likedDreamLoadedListener != null) likedDreamLoadedListener.onLikedDreamLoaded(likeDocument.getDate("createdAt"));
							// One dream read per like. The dreams arrive through getLikedDream's
							// callbacks, each tagged with its position i of the page size.
							getLikedDream(dreamId, i, task.getResult().size(), onlyNewDreams);
						}
						// An empty page produces a single callback with a null dream, index 0 and
						// size 0.
						if (socialDreamsLoadedListener != null && task.getResult().isEmpty())
						{
							Log.d(LOG_TAG, "Liked dreams is empty");
							socialDreamsLoadedListener.onDreamsLoaded(null, 0, 0, false, onlyNewDreams);
						}
					} else
					{
						Log.d(LOG_TAG, "Error getting documents: ", task.getException());
						// A failed query gets the same null callback, plus an error toast.
						if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(null, 0, 0, false, onlyNewDreams);
						Toast.makeText(activity, activity.getString(R.string.loading_error), Toast.LENGTH_LONG).show();

					}
				}
			});
			}

		} else retrieveDreams(lastDream, endlessMode, firstDream, onlyNewDreams);
	}

	/**
	 * Chooses one of four queries from onlyNewDreams, lastDream and endlessMode: the shared stream
	 * or the current user's own dreams, each either older than lastDream or newer than firstDream.
	 * Any other endlessMode, or an older-page request with a null lastDream, leaves query null and
	 * reports nothing.
	 */
	public void retrieveDreams(Date lastDream, int endlessMode, Date firstDream, final boolean onlyNewDreams)
	{
		Log.d(LOG_TAG, "retrieveDreams lastDream => " + lastDream);

		Query query = null;
		if (!onlyNewDreams && lastDream != null && endlessMode == ParseConstants.LOADING_ONLY_SHARED_DREAMS)
		{
			// Older shared dreams: strictly before lastDream, newest first, at most
			// SOCIAL_LOADING_LIMIT.
			query = db.collection(ParseTableSelect.getDreamTable())
					.orderBy("createdAt", Query.Direction.DESCENDING)
					.startAfter(lastDream)
					.whereLessThanOrEqualTo("createdAt", lastDream)
					.whereEqualTo("shared", true)
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);

		} else if (onlyNewDreams && endlessMode == ParseConstants.LOADING_ONLY_SHARED_DREAMS)
		{
			// Newer shared dreams than firstDream. Because the order is descending, the newest
			// ones are kept when more than the limit exist.
			query = db.collection(ParseTableSelect.getDreamTable())
					.orderBy("createdAt", Query.Direction.DESCENDING)
					.whereGreaterThan("createdAt", firstDream)
					.whereEqualTo("shared", true)
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);
		} else if (!onlyNewDreams && lastDream != null && endlessMode == ParseConstants.LOADING_ONLY_CURRENT_USER_DREAMS)
		{
			// Older dreams of the current user, matched on userId rather than the display-name
			// field.
			query = db.collection(ParseTableSelect.getDreamTable())
					.orderBy("createdAt", Query.Direction.DESCENDING)
					.startAfter(lastDream)
					.whereLessThanOrEqualTo("createdAt", lastDream)
					.whereEqualTo("userId", FirebaseAuth.getInstance().getCurrentUser().getUid())
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);

		} else if (onlyNewDreams && endlessMode == ParseConstants.LOADING_ONLY_CURRENT_USER_DREAMS)
		{
			// Newer dreams of the current user than firstDream.
			query = db.collection(ParseTableSelect.getDreamTable())
					.orderBy("createdAt", Query.Direction.DESCENDING)
					.whereGreaterThan("createdAt", firstDream)
					.whereEqualTo("userId", FirebaseAuth.getInstance().getCurrentUser().getUid())
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);
		}

		if (query != null)
		{
			query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
			{
				@Override
				public void onComplete(@NonNull Task<QuerySnapshot> task)
				{
					if (task.isSuccessful())
					{
						for (int i = 0; i < task.getResult().size(); i++)
						{
							DocumentSnapshot document = task.getResult().getDocuments().get(i);
							Log.d(LOG_TAG, document.getId() + " => " + document.getData());
							// Each document becomes a Dream and is passed on to checkLike. The
							// listener is therefore called from checkLike, once per document, not
							// from this loop.
							Dream d = new Dream().toObject(document);
							Log.d(LOG_TAG, "Dream" + i + " => " + d.getUsername());
							checkLike(d, i, task.getResult().size(), onlyNewDreams);
						}
						// An empty page still produces exactly one callback, with a null dream and
						// size 0.
						if (socialDreamsLoadedListener != null && task.getResult().isEmpty())
						{
							socialDreamsLoadedListener.onDreamsLoaded(null, 0, 0, false, onlyNewDreams);
						}
					} else
					{
						Log.d(LOG_TAG, "Error getting documents: ", task.getException());
						if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(null, 0, 0, false, onlyNewDreams);
						Toast.makeText(activity, activity.getString(R.string.loading_error), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Fetches one dream by ID for the liked feed. A found document is reported with liked true,
	 * because it came from the user's own like. A missing document or a failed read reports null
	 * with liked false but keeps i and size, so the page still yields size callbacks.
	 */
	private void getLikedDream(String dreamId, final int i, final int size, final boolean onlyNewDreams)
	{
		DocumentReference docRef = db.collection(ParseTableSelect.getDreamTable()).document(dreamId);
		docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>()
		{
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task)
			{
				if (task.isSuccessful())
				{
					DocumentSnapshot document = task.getResult();
					if (document != null && document.exists())
					{
						Log.d(LOG_TAG, "DocumentSnapshot data: " + document.getData());
						Dream d = new Dream().toObject(document);
						if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(d, i, size, true, onlyNewDreams);
					} else
					{
						Log.d(LOG_TAG, "No such document");
						if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(null, i, size, false, onlyNewDreams);
					}
				} else
				{
					Log.d(LOG_TAG, "get failed with ", task.getException());
					if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(null, i, size, false, onlyNewDreams);

				}
			}
		});
	}

	/**
	 * Queries likes that match both the dream ID and the current uid; any match, including
	 * duplicates, counts as liked. A failed query still reports the dream with liked false, so
	 * every page item produces exactly one callback.
	 */
	public void checkLike(final Dream newDream, final int i, final int size, final boolean onlyNewDreams)
	{
		db.collection(ParseTableSelect.getLikeTable())
				.whereEqualTo("dream", newDream.getDreamId())
				.whereEqualTo("user", FirebaseAuth.getInstance().getCurrentUser().getUid())
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
				{
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task)
					{
						if (task.isSuccessful())
						{
							boolean liked = !task.getResult().isEmpty();
							if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(newDream, i, size, liked, onlyNewDreams);
							for (DocumentSnapshot document : task.getResult().getDocuments())
							{
								Log.d(LOG_TAG, document.getId() + " => " + document.getData());
							}
						} else
						{
							Log.d(LOG_TAG, "Error check like: ", task.getException());
							if (socialDreamsLoadedListener != null) socialDreamsLoadedListener.onDreamsLoaded(newDream, i, size, false, onlyNewDreams);
						}
					}
				});
	}

	/**
	 * Each call adds one like document and adds one to the dream's counter. It does not first look
	 * for an existing like by the same user.
	 */
	public void likeDream(String user, final Dream dream)
	{
		Map<String, Object> newLike = new HashMap<>();
		newLike.put("dream", dream.getDreamId());
		newLike.put("user", user);
		newLike.put("createdAt", FieldValue.serverTimestamp());

		db.collection(ParseTableSelect.getLikeTable()).add(newLike)
				.addOnSuccessListener(new OnSuccessListener<DocumentReference>()
				{
					@Override
					public void onSuccess(DocumentReference documentReference)
					{
						// The counter is incremented only after the like document is written. The
						// listener fires without waiting for that transaction.
						incrementLikesCount(dream.getDreamId());
						if (onLikedListener != null) onLikedListener.onDreamLiked();
						Log.d(LOG_TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error adding document", e);
						// A failed like write gets no listener callback, only a toast.
						Toast.makeText(activity, activity.getString(R.string.loading_error), Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Reads likes inside a transaction and writes back the value plus one, e.g. 4 becomes 5.
	 * Firestore retries the function on contention, so concurrent likes are not lost. The field
	 * must exist as a number; it is read as a double and truncated to an int.
	 */
	private void incrementLikesCount(String dreamId)
	{
		final DocumentReference dreamDocRef = db.collection(ParseTableSelect.getDreamTable()).document(dreamId);

		db.runTransaction(new Transaction.Function<Void>()
		{
			@Override
			public Void apply(Transaction transaction) throws FirebaseFirestoreException
			{
				DocumentSnapshot snapshot  = transaction.get(dreamDocRef);
				int newLikes = snapshot.getDouble("likes").intValue() + 1;
				transaction.update(dreamDocRef, "likes", newLikes);
				return null;
			}
		}).addOnSuccessListener(new OnSuccessListener<Void>()
		{
			@Override
			public void onSuccess(Void aVoid)
			{
				Log.d(LOG_TAG, "Transaction success!");
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				Log.w(LOG_TAG, "Transaction failure.", e);
			}
		});
	}

	/**
	 * Single-dream variant for a given user ID. The result goes to isDreamLikedListener, and a
	 * failed query produces no callback.
	 */
	public void checkLike(String userId, final Dream dream)
	{
		db.collection(ParseTableSelect.getLikeTable())
				.whereEqualTo("dream", dream.getDreamId())
				.whereEqualTo("user", userId)
				.get()
				.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
				{
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task)
					{
						if (task.isSuccessful())
						{
							boolean liked = !task.getResult().isEmpty();
							if (isDreamLikedListener != null) isDreamLikedListener.onLikeConfirmed(liked);
							for (DocumentSnapshot document : task.getResult().getDocuments())
							{
								Log.d(LOG_TAG, document.getId() + " => " + document.getData());
							}
						} else
						{
							Log.d(LOG_TAG, "Error check like: ", task.getException());
						}
					}
				});
	}

	/**
	 * Stores the comment with its author, author ID, text and dream ID, and a server timestamp. On
	 * success the listener receives the caller's comment object; on failure it receives null.
	 */
	public void createNewComment(final DreamComment newComment, Dream dreamObject)
	{
		final Map<String, Object> newCommentLine = new HashMap<>();
		newCommentLine.put("user", newComment.getAuthor());
		newCommentLine.put("userId", newComment.getAuthorId());
		newCommentLine.put("text", newComment.getText());
		newCommentLine.put("dream", dreamObject.getDreamId());
		newCommentLine.put("createdAt", FieldValue.serverTimestamp());

		db.collection(ParseTableSelect.getCommentsTable()).add(newCommentLine)
				.addOnSuccessListener(new OnSuccessListener<DocumentReference>()
				{
					@Override
					public void onSuccess(DocumentReference documentReference)
					{
						if (commentPostListener != null) commentPostListener.onCommentPosted(newComment);
						Log.d(LOG_TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						if (commentPostListener != null) commentPostListener.onCommentPosted(null);
						Log.w(LOG_TAG, "Error adding document", e);
					}
				});
	}

	/**
	 * Loads comments oldest first. A non-null lastComDate resumes strictly after that timestamp,
	 * so passing the last loaded comment's date fetches the next page.
	 */
	public void loadComments(Date lastComDate, Dream mDream)
	{
		Query mQuery;
		if (lastComDate != null)
		{
			mQuery =  db.collection(ParseTableSelect.getCommentsTable())
					.orderBy("createdAt", Query.Direction.ASCENDING)
					.startAfter(lastComDate)
					.whereEqualTo("dream", mDream.getDreamId())
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);
		} else
		{
			mQuery =  db.collection(ParseTableSelect.getCommentsTable())
					.orderBy("createdAt", Query.Direction.ASCENDING)
					.whereEqualTo("dream", mDream.getDreamId())
					.limit(ParseConstants.SOCIAL_LOADING_LIMIT);
		}

		mQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
		{
			@Override
			public void onComplete(@NonNull Task<QuerySnapshot> task)
			{
				if (task.isSuccessful())
				{
					// A non-empty page is delivered as a list. An empty page delivers null rather
					// than an empty list, which is the same value sent on failure.
					if (task.getResult() != null && task.getResult().size() > 0)
					{
						List<DreamComment> comments = new ArrayList<>();
						for (DocumentSnapshot document : task.getResult().getDocuments())
						{
							comments.add(new DreamComment().toObject(document));
						}
						if (commentsLoadedListener != null) commentsLoadedListener.onCommentsLoaded(comments);
					} else
					{
						if (commentsLoadedListener != null) commentsLoadedListener.onCommentsLoaded(null);
					}


					// Logs each document of a successful result, whether or not it was empty.
					for (DocumentSnapshot document : task.getResult().getDocuments())
					{
						Log.d(LOG_TAG, document.getId() + " => " + document.getData());
					}
				} else
				{
					if (commentsLoadedListener != null) commentsLoadedListener.onCommentsLoaded(null);
					Log.d(LOG_TAG, "Error check like: ", task.getException());
					Toast.makeText(activity, activity.getString(R.string.loading_error), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Deletes only the dream document; like and comment documents that reference it are left in
	 * place. The bonus refund relies on the caller's isShared flag, not on the stored value.
	 */
	public void deleteDream(final Dream dream)
	{
		db.collection(ParseTableSelect.getDreamTable()).document(dream.getDreamId())
				.delete()
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "DocumentSnapshot successfully deleted!");
						// Reverses the +1 that createNewDream or shareDream gave a shared dream.
						if (dream.isShared()) bonusToUser(-1);
						if (dreamDeleteListener != null) dreamDeleteListener.onDreamDelete();
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error deleting document", e);
					}
				});
	}

	/**
	 * Changes only the dream text field and reports true or false to the edit listener.
	 */
	public void updateDream(String dreamId, String newDreamText)
	{
		db.collection(ParseTableSelect.getDreamTable()).document(dreamId)
				.update("dream", newDreamText)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "DocumentSnapshot successfully updated!");
						if (dreamEditListener != null) dreamEditListener.onDreamEdited(true);
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error updating document", e);
						if (dreamEditListener != null) dreamEditListener.onDreamEdited(false);
					}
				});
	}

	/**
	 * Sets shared to true and then adds a bonus point. This happens on every successful call, even
	 * if the dream was already shared. A failed update reaches no listener.
	 */
	public void shareDream(String dreamId)
	{
		db.collection(ParseTableSelect.getDreamTable()).document(dreamId)
				.update("shared", true)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "DocumentSnapshot successfully updated!");
						if (onSharedToStreamListener != null) onSharedToStreamListener.onSharedToStream();
						bonusToUser(1);
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error updating document", e);
					}
				});
	}

	/**
	 * set() replaces the whole user document with defaults: bonusDreams 0 and empty drive fields.
	 * checkUserTableCreated calls it only when the document is missing; a direct call resets
	 * existing values.
	 */
	public void createUserTable()
	{
		Map<String, Object> newUserLine = new HashMap<>();
		newUserLine.put("bonusDreams", 0);
		newUserLine.put("driveFolder", "");
		newUserLine.put("driveFile", "");

		db.collection(ParseTableSelect.getUserTable()).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
				.set(newUserLine)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "DocumentSnapshot successfully written!");
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error writing document", e);
					}
				});
	}

	/**
	 * Adds weight to bonusDreams in a transaction, so concurrent changes are retried rather than
	 * overwritten. For example, 3 with weight -1 becomes 2. Nothing stops the count from going
	 * below zero.
	 */
	private void bonusToUser(final int weight)
	{
		final DocumentReference dreamDocRef = db.collection(ParseTableSelect.getUserTable())
				.document(FirebaseAuth.getInstance().getCurrentUser().getUid());

		db.runTransaction(new Transaction.Function<Void>()
		{
			@Override
			public Void apply(Transaction transaction) throws FirebaseFirestoreException
			{
				DocumentSnapshot snapshot  = transaction.get(dreamDocRef);
				// The user document must hold bonusDreams as a number; it is read as a double and
				// truncated to an int.
				int newBonusCount = snapshot.getDouble("bonusDreams").intValue() + weight;
				transaction.update(dreamDocRef, "bonusDreams", newBonusCount);
				return null;
			}
		}).addOnSuccessListener(new OnSuccessListener<Void>()
		{
			@Override
			public void onSuccess(Void aVoid)
			{
				Log.d(LOG_TAG, "Transaction success!");
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				Log.w(LOG_TAG, "Transaction failure.", e);
			}
		});
	}

	/**
	 * update() applies only to an existing document, so this requires the user document that
	 * createUserTable writes. The result is only logged.
	 */
	public void updateDriveFolder(String driveFolderId)
	{
		db.collection(ParseTableSelect.getUserTable()).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
				.update("driveFolder", driveFolderId)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "driveFolderId successfully updated!");
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error updating driveFolderId ", e);
					}
				});
	}

	/**
	 * Same pattern as updateDriveFolder, but writes the driveFile field; success and failure are
	 * only logged.
	 */
	public void updateDriveFile(String driveFile)
	{
		db.collection(ParseTableSelect.getUserTable()).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
				.update("driveFile", driveFile)
				.addOnSuccessListener(new OnSuccessListener<Void>()
				{
					@Override
					public void onSuccess(Void aVoid)
					{
						Log.d(LOG_TAG, "driveFolderId successfully updated!");
					}
				})
				.addOnFailureListener(new OnFailureListener()
				{
					@Override
					public void onFailure(@NonNull Exception e)
					{
						Log.w(LOG_TAG, "Error updating driveFolderId ", e);
					}
				});
	}

	/**
	 * Reads the bonus count and drive fields from the user document. A missing document reports 0
	 * and empty strings, matching createUserTable's defaults. A failed read shows a toast and
	 * makes no callback.
	 */
	public void loadBonuses()
	{
		DocumentReference docRef = db.collection(ParseTableSelect.getUserTable()).document(FirebaseAuth.getInstance().getCurrentUser().getUid());
		docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DocumentSnapshot> task)
			{
				if (task.isSuccessful())
				{
					DocumentSnapshot document = task.getResult();
					if (document != null && document.exists())
					{
						Log.d(LOG_TAG, "DocumentSnapshot data: " + document.getData());
						// Read as a double and truncated, the same way bonusToUser handles this
						// number.
						int bonus = document.getDouble("bonusDreams").intValue();
						String driveFolder = document.getString("driveFolder");
						String driveFile = document.getString("driveFile");
						if (onBonusesLoadedListener != null)
							onBonusesLoadedListener.onBonusesLoaded(bonus, driveFolder, driveFile);
					} else
					{
						Log.d(LOG_TAG, "No such document");
						if (onBonusesLoadedListener != null)
							onBonusesLoadedListener.onBonusesLoaded(0, "", "");
					}
				} else
				{
					Log.d(LOG_TAG, "get failed with ", task.getException());
					Toast.makeText(activity, activity.getString(R.string.loading_error), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Each setter replaces any earlier listener for its event, and passing null turns those
	 * callbacks off.
	 */
	public void setOnSignInListener(OnSignInListener onSignInListener)
	{
		this.onSignInListener = onSignInListener;
	}
	public void setOnDreamPostListener(OnDreamPostListener onDreamPostListener)
	{
		this.onDreamPostListener = onDreamPostListener;
	}
	public void setOnDreamsLoadListener(SocialDreamsLoadedListener socialDreamsLoadedListener)
	{
		this.socialDreamsLoadedListener = socialDreamsLoadedListener;
	}
	public void setLikedDreamLoadedListener(LikedDreamLoadedListener likedDreamLoadedListener)
	{
		this.likedDreamLoadedListener = likedDreamLoadedListener;
	}
	public void setOnDreamLikedListener(OnDreamLikedListener onLikedListener)
	{
		this.onLikedListener = onLikedListener;
	}
	public void setIsDreamLikedListener(IsDreamLikedListener isDreamLikedListener)
	{
		this.isDreamLikedListener = isDreamLikedListener;
	}
	public void setOnCommentPostListener(OnCommentPostListener commentPostListener)
	{
		this.commentPostListener = commentPostListener;
	}
	public void setCommentsLoadedListener(OnCommentsLoadedListener commentsLoadedListener)
	{
		this.commentsLoadedListener = commentsLoadedListener;
	}
	public void setDreamDeleteListener(OnDreamDeleteListener dreamDeleteListener)
	{
		this.dreamDeleteListener = dreamDeleteListener;
	}
	public void setDreamEditListener(OnDreamEditListener dreamEditListener)
	{
		this.dreamEditListener = dreamEditListener;
	}
	public void setOnBonusesLoadedListener(OnBonusesLoadedListener onBonusesLoadedListener)
	{
		this.onBonusesLoadedListener = onBonusesLoadedListener;
	}
	public void setOnSharedToStreamListener(OnSharedToStreamListener onSharedToStreamListener)
	{
		this.onSharedToStreamListener = onSharedToStreamListener;
	}


	/**
	 * Receives the Firebase user after sign-in, or null if sign-in failed.
	 */
	public interface OnSignInListener
	{
		void onSignedIn(FirebaseUser user);
	}
	public interface OnDreamPostListener
	{
		void onDreamPosted(Dream newDream);
	}
	/**
	 * Called once per document of a feed page, in completion order. newDream is null for an empty
	 * or failed page and for a missing liked dream. index and dreamsSize place the dream within
	 * its page, and isUpdate carries the onlyNewDreams flag of the request.
	 */
	public interface SocialDreamsLoadedListener
	{
		void onDreamsLoaded(Dream newDream, int index, int dreamsSize, boolean liked, boolean isUpdate);
	}
	/**
	 * Receives the createdAt of each like on a liked-feed page, before that like's dream is read.
	 */
	public interface LikedDreamLoadedListener
	{
		void onLikedDreamLoaded(Date date);
	}
	public interface OnDreamLikedListener
	{
		void onDreamLiked();
	}
	public interface IsDreamLikedListener
	{
		/**
		 * Reports whether at least one like document matched the given user and dream.
		 */
		void onLikeConfirmed(boolean like);
	}
	public interface OnCommentPostListener
	{
		void onCommentPosted(DreamComment comment);
	}
	/**
	 * Receives one page of comments, or null when the page was empty or the load failed.
	 */
	public interface OnCommentsLoadedListener
	{
		void onCommentsLoaded(List<DreamComment> comments);
	}
	public interface OnDreamDeleteListener
	{
		void onDreamDelete();
	}
	public interface OnDreamEditListener
	{
		/**
		 * true after the dream text was updated, false if the update failed.
		 */
		void onDreamEdited(boolean success);
	}
	public interface OnBonusesLoadedListener
	{
		/**
		 * Bonus count and the stored drive folder and file values from the user document; 0 and
		 * empty strings when the document does not exist.
		 */
		void onBonusesLoaded(int amount, String driveFolder, String driveFile);
	}
	public interface OnSharedToStreamListener
	{
		void onSharedToStream();
	}
}
